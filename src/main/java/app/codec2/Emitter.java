/*
 * Defines the sink that printers write into: plain text and line breaks, indentation that applies
 * to the lines that follow, kinds of text an emitter may style or link, and foldable sections.
 * Only the abstract methods need implementing. The default methods forward to them and so take on
 * the implementer's behaviour.
 */
package app.codec2;

/**
 * Where printers write text: plain text with indentation by lines, and the marked kinds of text
 * (keywords, literals, definitions and references to what the text names). A plain output writes
 * every kind as its text.
 */
public interface Emitter {

   int getRow();

   int getColumn();

   /** Starts the next lines one indentation level deeper. */
   void indent();

   /**
    * Undoes one indent; calls should pair with indent so the level returns to where it was.
    */
   void dedent();

   void append(String text);

   void writeChar(char ch);

   void newLine();

   void writeKeyword(String keyword);

   void writeLiteral(Object value);

   /** Text that declares what it names. */
   void appendDefinition(String text, Object definition);

   /** Text that refers to something declared elsewhere. */
   void appendReference(String text, Object reference);

   /** A label, such as an instruction offset or an attribute's title. */
   void writeLabel(String label);

   void writeComment(String comment);

   /** Writes String.format(format, args). */
   void printFormatted(String format, Object... args);

   /** Opens a section that a viewer may fold away; closeBlock ends it. */
   void openBlock(String collapsedText, boolean collapsed);

   /**
    * Ends the section that the last openBlock started.
    */
   void closeBlock();

   default void writeLine(String text) {
      // The line break comes after the text, so the next output begins a new line.
      append(text);
      newLine();
   }

   /** Plain text (the same as append). */
   default void print(String text) {
      append(text);
   }

   /** A keyword (the same as writeKeyword). */
   default void keyword(String keyword) {
      writeKeyword(keyword);
   }

   /** A name where it is declared (the same as appendDefinition). */
   default void declaration(String text, Object definition) {
      appendDefinition(text, definition);
   }

   /** A name linked to what it names (the same as appendReference). */
   default void appendNamed(String text, Object reference) {
      appendReference(text, reference);
   }

   /**
    * The local flag is dropped here; an emitter that uses it must override this overload.
    */
   default void appendReference(String text, Object reference, boolean local) {
      appendReference(text, reference);
   }

   /** A definition; local marks one inside a method body (plain emitters ignore it). */
   default void appendDefinition(String text, Object definition, boolean local) {
      appendDefinition(text, definition);
   }
}
