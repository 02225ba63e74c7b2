/*
 * Builds text in a StringBuilder while tracking the row and column of the next character, both
 * counted from 1. Indentation is written lazily, when the first text of a line arrives, not when
 * newLine is called. Every marked kind of text is written as plain text, and folding is ignored.
 */
package app.codec2;

/**
 * The plain text output: writes into a string, indenting each line that follows an indent()
 * by one more unit. toString gives the text written so far.
 */
public class StringEmitter implements Emitter {

   public final StringBuilder buffer;
   public final String indentUnit;
   public int indentLevel;
   /**
    * Stays true until something is written on the current line; this is what defers the
    * indentation.
    */
   public boolean atLineStart = true;
   public int row = 1;
   public int column = 1;

   public StringEmitter() {
      this(new StringBuilder(), "    ");
   }

   public StringEmitter(StringBuilder buffer, String indentUnit) {
      this.buffer = buffer;
      this.indentUnit = indentUnit;
   }

   /** Writes the indentation when a line is started. */
   public void writeIndent() {
      // Indentation is written once per line, at the level current when the first text arrives, so
      // an indent or dedent between newLine and that text still takes effect.
      if (this.atLineStart) {
         this.atLineStart = false;
         for (int i = 0; i < this.indentLevel; i++) {
            this.buffer.append(this.indentUnit);
         }
         // Example: level 2 with a four-space unit writes eight spaces and moves the column from 1
         // to 9.
         this.column += this.indentLevel * this.indentUnit.length();
      }
   }

   @Override
   public int getRow() {
      return this.row;
   }

   @Override
   public int getColumn() {
      // At the start of a line the column includes the indentation not yet written, so it reports
      // where the next character will land.
      return this.atLineStart ? this.column + this.indentLevel * this.indentUnit.length() : this.column;
   }

   @Override
   public void indent() {
      this.indentLevel++;
   }

   @Override
   public void dedent() {
      this.indentLevel--;
   }

   @Override
   public void append(String text) {
      writeIndent();
      this.buffer.append(text);
      // The column grows by the text's length. Only newLine advances the row, so a line break
      // inside the text is counted as ordinary characters.
      this.column += text.length();
   }

   @Override
   public void writeChar(char ch) {
      writeIndent();
      this.buffer.append(ch);
      this.column++;
   }

   @Override
   public void newLine() {
      // A blank line gets no indentation, since writeIndent runs only when text is written.
      this.buffer.append('\n');
      this.atLineStart = true;
      this.row++;
      this.column = 1;
   }

   @Override
   public void writeKeyword(String keyword) {
      append(keyword);
   }

   @Override
   public void writeLiteral(Object value) {
      append(String.valueOf(value));
   }

   @Override
   public void appendDefinition(String text, Object definition) {
      append(text);
   }

   @Override
   public void appendReference(String text, Object reference) {
      append(text);
   }

   @Override
   public void writeLabel(String label) {
      append(label);
   }

   @Override
   public void writeComment(String comment) {
      append(comment);
   }

   @Override
   public void printFormatted(String format, Object... args) {
      append(String.format(format, args));
   }

   /** Plain text does not fold: the section is written as it is. */
   @Override
   public void openBlock(String collapsedText, boolean collapsed) {
   }

   @Override
   public void closeBlock() {
   }

   @Override
   public String toString() {
      // Returns everything written so far, indentation included.
      return this.buffer.toString();
   }
}
