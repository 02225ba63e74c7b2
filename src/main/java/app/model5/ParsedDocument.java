/*
 * Parses wikitext line by line into Heading and Page entries that record their zero-based line
 * numbers. parse tests each trimmed line against ParserPatterns.firstRule for headings, against a
 * decoded marker prefix, and against ParserPatterns.secondRule for pages. Only the first capture
 * group of a match is used. The resulting lists, together with the original text, are held in a
 * ParsedDocument, and allNodes merges both lists into one.
 */
package app.model5;

import app.checklist.ParserPatterns;
import app.codec8.IntRange;
import app.collect2.CollectionUtils;
import app.collect2.EmptyList;
import app.collect2.Utils;
import app.rewrite.NodeRewriter;
import app.text.Capture;
import app.text.Group;
import app.text.Match;
import app.text.Pattern2;
import app.text.StringUtil;
import app.text.TextSplitter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ParsedDocument
{
	public final String source;
	public final List<Heading> headings;
	public final List<Page> pages;

	/**
	 * The lists are stored as passed, with no copy, and the Utils argument is ignored.
	 */
	public ParsedDocument(String s, List headings, List pages, Utils ign) {
		this.source =s;
		this.headings =headings;
		this.pages =pages;
	}

	public static final ParsedDocument parse(String wikitext) 
	{
		ArrayList headings = new ArrayList();
		ArrayList pages = new ArrayList();

		List<String> list = TextSplitter.lines(wikitext);
		int i = 0;
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext()) {
			String line = (String) iterator.next();
			// pos is the zero-based index of the current line. It is negative only if the counter
			// has wrapped past Integer.MAX_VALUE, and that case calls Utils.throwArithmetic.
			int pos = i++;
			if (pos < 0) {
				Utils.throwArithmetic();
				throw null;
			}
			String str = line;
			Pattern2 headingRule = ParserPatterns.firstRule;
			Objects.requireNonNull(str, decode(0, 56, 3342));
			// Every rule is tested against the trimmed line, so leading and trailing whitespace
			// never affects a match.
			CharSequence sb = TextSplitter.trim(str);
			String s = sb.toString();

			Match o = headingRule.match(s);
			if (o != null) {
				Group group = (Group) o;
				// Only capture group 1 is read. A match without that group adds nothing.
				Capture capture = (Capture) group.groups.get(1);
				if (capture != null) {
					String heading = capture.value;
					((ArrayList<app.model5.Heading>)headings).add(new Heading(heading, pos, null, 4));
				}
			}
			sb = TextSplitter.trim(str);
			String t = sb.toString();
			boolean isMarker = StringUtil.startsWith(t, decode(56, 67, 8358), false, 2);
			if (isMarker) {
				Heading last = null;
				// The marker is tied to the most recently added heading. A marker line before any
				// heading does nothing.
				if (!headings.isEmpty()) {
					last = (Heading)headings.get(headings.size() - 1);
				}
				Heading lastHeading = last;
				if (lastHeading != null) {
					// The section spans from the last heading's line to the marker line. Its lines
					// are taken with subList from the range start up to last + 1, because
					// subList's end is exclusive.
					IntRange subRange = new IntRange(lastHeading.index, pos);
					List section = subRange.isEmpty() ? 
						(List) EmptyList.INSTANCE
						: CollectionUtils.toList(list.subList(subRange.getStart().intValue(), Integer.valueOf(subRange.last).intValue() + 1));
					
					CollectionUtils.joinToString((Iterable) section, decode(67, 68, 4433), null, null, 0, null, null, 62);
				}
			}

			// The page test runs for every line whatever the heading and marker results were, so
			// one line can produce both a Heading and a Page at the same position.
			Pattern2 pageRule = ParserPatterns.secondRule;
			sb = TextSplitter.trim(str);
			String s2 = sb.toString();
			o = pageRule.match(s2);

			if (o != null) {
				Group pageGroup = (Group) o;
				Capture mp = (Capture) pageGroup.groups.get(1);
				if (mp != null) {
					String p = mp.value;
					ArrayList<Page> pages2 = (ArrayList<Page>) pages;
					pages2.add(new Page(p, pos));
				}
			}
		}
		return new ParsedDocument(wikitext, headings, pages, null);
	}

	/**
	 * Returns a new list holding all pages first, then all headings, each in parse order; the
	 * result is not sorted by line index.
	 */
	public final List<Node> allNodes() 
	{
		List pages = this.pages;
		List headings = this.headings;
		NodeRewriter.checkNotNullMessage(pages, decode(68, 78, 8130));
		NodeRewriter.checkNotNullMessage(headings, decode(78, 86, 3115));
		int size = pages.size();
		int i = headings.size();
		// The capacity is the combined size, so both addAll calls fit without the list growing.
		ArrayList localArrayList = new ArrayList(size + i);
		localArrayList.addAll(pages);
		localArrayList.addAll(headings);
		return localArrayList;
	}

	private static short[] BEEFU = new short[] {3424, 3451, 3426, 3426, 3374, 3437, 3439, 3424, 3424, 3425, 3450, 3374, 3436, 3435, 3374, 3437, 3439, 3453, 3450, 3374, 3450, 3425, 3374, 3424, 3425, 3424, 3363, 3424, 3451, 3426, 3426, 3374, 3450, 3447, 3454, 3435, 3374, 3429, 3425, 3450, 3426, 3431, 3424, 3360, 3405, 3430, 3439, 3452, 3421, 3435, 3455, 3451, 3435, 3424, 3437, 3435, 8328, 8387, 8392, 8386, 8326, 8395, 8387, 8402, 8398, 8393, 8386, 4443, 8166, 8118, 8106, 8107, 8113, 8166, 8114, 8110, 8119, 8113, 3150, 3143, 3150, 3142, 3150, 3141, 3167, 3160};

    private static String decode(int start, int end, int key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end - start; i++) {
            char c = (char)(BEEFU[start + i] ^ key);
            sb.append(c);
        }
        return sb.toString();
    }
}
