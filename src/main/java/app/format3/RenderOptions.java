/*
 * Holds rendering switches and widths. A bare instance has every flag false and every width at 1,
 * and createDefault builds the preset used as the default.
 */
package app.format3;

public class RenderOptions {

	public boolean enabled;

	public boolean bold;
	public boolean italic;
	public boolean underline;
	public boolean strike;
	public boolean code;
	public boolean quote;
	public boolean link;
	public boolean image;
	public boolean list;
	public boolean table;
	public boolean heading;
	public boolean rule;
	public boolean escape;
	public boolean smartQuotes;
	public boolean autolink;
	public boolean html;
	public boolean footnote;

	/**
	 * createDefault overrides all nine of these widths, so only a bare instance keeps the value 1.
	 */
	public int boldWidth = 1;
	public int italicWidth = 1;
	public int codeWidth = 1;
	public int listWidth = 1;
	public int quoteWidth = 1;
	public int linkWidth = 1;
	public int tableWidth = 1;
	public int ruleWidth = 1;
	public int spacing = 1;

	public boolean trimLeading;
	public boolean trimTrailing;
	public boolean collapseSpaces;
	public boolean keepEmpty;

	public int depthLimit;
	public int indentLevel;

	/**
	 * Turns on all seventeen feature flags and all four trimming flags, and sets a width for each
	 * of the nine width fields. depthLimit ends as 0 because the second assignment wins.
	 * indentLevel is set to 1.
	 */
	public static RenderOptions createDefault() {
		RenderOptions options = new RenderOptions();

		options.enabled = true;

		options.bold = true;
		options.italic = true;
		options.underline = true;
		options.strike = true;

		options.html = true;

		options.code = true;
		options.quote = true;
		options.link = true;
		options.image = true;
		options.list = true;
		options.table = true;
		options.heading = true;
		options.rule = true;
		options.escape = true;
		options.smartQuotes = true;
		options.autolink = true;
		options.footnote = true;

		options.codeWidth = 4;
		options.quoteWidth = 4;
		options.listWidth = 2;
		options.tableWidth = 2;
		options.linkWidth = 2;
		options.ruleWidth = 2;
		options.spacing = 3;
		options.boldWidth = 2;
		options.italicWidth = 4;

		options.trimLeading = true;
		options.trimTrailing = true;
		options.collapseSpaces = true;
		options.keepEmpty = true;

		options.depthLimit = 1;
		options.depthLimit = 0;
		options.indentLevel = 1;

		return options;
	}
}
