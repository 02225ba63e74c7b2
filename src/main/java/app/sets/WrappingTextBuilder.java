/*
 * Collects text in a StringBuilder and renders it in one of three ways in toString. When
 * breakPoints is set, each entry maps an output line number to a character offset. wrapLines then
 * squeezes or pads the lines before that offset so that the offset's line starts on that output
 * line. Otherwise, when lineMarkers is set, lines are numbered from 1 and a marked line gets its
 * marker numbers appended. Methods that insert text at the front or cut the end shift or prune
 * breakPoints so the offsets keep matching the buffer.
 */
package app.sets;

import app.remap.ClassRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WrappingTextBuilder 
{
    /**
     * Character codes that decodeString reads for setting names and marker text.
     */
    private static short[] encodedChars = new short[] { 511, 504, 498, 1603, 1604, 1614, 2652, 2651, 2641, 8690, 9005, 23829, 23829 };

    /**
     * Used both to write line breaks and to split the buffer in toString.
     */
    public final String lineSeparator = ClassRegistry.lineSeparator();

    /**
     * Appended once per count by pad.
     */
    public final String indentUnit;

    /**
     * Keys are target output line numbers counted from 1, and values are character offsets into
     * buffer; null means no line fitting.
     */
    public Map<Integer, Integer> breakPoints = null;

    /**
     * Maps a line number counted from 1 to the markers printed after that line; used only when
     * breakPoints is null or empty.
     */
    public Map<Integer, Set<Integer>> lineMarkers = null;

    public final StringBuilder buffer;

    private static String decodeString(int start, int end, int key)
    {
        char[] chars = new char[end - start];

        for(int i = 0; i < end - start; i++)
        {
            char chr = (char)(encodedChars[start + i] ^ key);
            chars[i] = chr;
        }

        return new String(chars);
    }

    public WrappingTextBuilder() {
        // indentUnit is read through ClassRegistry.textSetting with a decoded setting name and
        // ClassRegistry.DEFAULT_INDENT as the second argument.
        this.indentUnit = ClassRegistry.textSetting(decodeString(0, 3, 406), ClassRegistry.DEFAULT_INDENT);
        this.buffer = new StringBuilder();
    }

    public WrappingTextBuilder(int capacity) {
        this.indentUnit = ClassRegistry.textSetting(decodeString(3, 6, 1578), ClassRegistry.DEFAULT_INDENT);
        this.buffer = new StringBuilder(capacity);
    }

    public WrappingTextBuilder(String str) {
        this.indentUnit = ClassRegistry.textSetting(decodeString(6, 9, 2613), ClassRegistry.DEFAULT_INDENT);
        this.buffer = new StringBuilder(str);
    }

    /**
     * The other builder's break offsets are shifted by this buffer's length, which is read before
     * the text is appended, so they land on the same characters afterwards. lineMarkers are not
     * carried over.
     */
    public WrappingTextBuilder append(WrappingTextBuilder other)
    {
        Map<Integer, Integer> map1 = other.breakPoints;
        if (map1 != null)
        {
            if (!map1.isEmpty())
            {
                if (this.breakPoints == null)
                {
                    this.breakPoints = new HashMap<>();
                }
                for (Map.Entry<Integer, Integer> entry1 : other.breakPoints.entrySet())
                {
                    this.breakPoints.put(entry1.getKey(), ((int)entry1.getValue()) + length());
                }
            }
        }

        this.buffer.append(other.buffer);

        return this;
    }

    public WrappingTextBuilder newLine()
    {
        this.buffer.append(this.lineSeparator);
        return this;
    }

    /**
     * Counts line separators, so text after the last separator is not counted.
     */
    public int countLines() 
    {
        return countLinesFrom(0);
    }

    public int length()
    {
        return buffer.length();
    }

    /**
     * A count of zero or less appends nothing.
     */
    public WrappingTextBuilder pad(int count)
    {
        while(count-- > 0) {
            buffer.append(indentUnit);
        }
        return this;
    }

    // Writes lines[start..end) as exactly maxLines lines, merging lines when there are too many and padding when too few.
    public final void wrapLines(StringBuilder output, String[] lines, int start, int end, int maxLines)
    {
        int length = end - start;
        if(length > maxLines)
        {
            List<String> selection = Arrays.asList(lines).subList(start, end);

            if (selection.size() >= 2 && selection.size() > maxLines)
            {
                LinkedList<String> list = new LinkedList<>(selection);
                int index = list.size();

                // Walks from the end and merges each line whose trimmed text equals one of two
                // single-character decoded strings onto the line before, stopping as soon as the
                // count fits; index 0 is never merged, since it has no predecessor.
                while (--index > 0) 
                {
                    String line = list.get(index);

                    if (line.trim().equals(decodeString(9, 10, 8585)) || line.trim().equals(decodeString(10, 11, 9040)))
                    {
                        list.set(index - 1, list.get(index - 1) + line);
                        list.remove(index);
                    }
                    if (list.size() <= maxLines) 
                    {
                        break;
                    }
                }

                // If there are still too many lines, blank lines are merged onto their
                // predecessors in the same way.
                if (list.size() > maxLines)
                {
                    index = list.size();

                    while (--index > 0) 
                    {
                        String blankCandidate = list.get(index);
                        if (blankCandidate.trim().isEmpty()) 
                        {
                            list.set(index - 1, list.get(index - 1) + blankCandidate);
                            list.remove(index);
                        }
                        if (list.size() <= maxLines) 
                        {
                            break;
                        }
                    }
                }
                selection = list;
            }

            // Only the first maxLines - 1 lines get a separator, and any lines left over run
            // together on the last one. Example: five lines a to e with maxLines 3 give a, b and
            // cde, each followed by a separator.
            int remaining = maxLines - 1;

            for (String line : selection) 
            {
                output.append(line);
                if (remaining-- > 0) 
                {
                    output.append(lineSeparator);
                }
            }

            output.append(lineSeparator);
        }
        else if(length <= maxLines) 
        {
            for (int i = start; i < end; i++) 
            {
                String line = lines[i];
                output.append(line);
                output.append(lineSeparator);
            }

            for (int i = 0; i < maxLines - end + start; i++) 
            {
                output.append(lineSeparator);
            }
        }
    }

    /**
     * Searches for the separator from index onward and resumes after each match, so matches never
     * overlap.
     */
    public int countLinesFrom(int index)
    {
        String newLine = lineSeparator;

        int newLineLength = newLine.length();

        int count = 0;

        while (true) 
        {
            int found = buffer.indexOf(newLine, index);
            if (found < 0) 
            {
                break;
            }
            ++count;
            index = found + newLineLength;
        }
        return count;
    }

    /**
     * Break offsets move by the prefix length; the suffix goes at the end and moves nothing.
     */
    public WrappingTextBuilder wrap(String prefix, String suffix) {
        buffer.insert(0, prefix);
        shiftBreakPoints(prefix.length());
        buffer.append(suffix);
        return this;
    }

    public WrappingTextBuilder prepend(String text) {
        buffer.insert(0, text);
        shiftBreakPoints(text.length());
        return this;
    }

    /**
     * Keeps only the break points whose offset is at most the new length.
     */
    public void truncate(int length) {
        buffer.setLength(length);
        if (breakPoints != null) {
            Map<Integer, Integer> newBreakPoints = new HashMap<>();
            for (Map.Entry<Integer, Integer> entry : breakPoints.entrySet()) {
                if (entry.getValue() <= length) {
                    newBreakPoints.put(entry.getKey(), entry.getValue());
                }
            }
            breakPoints = newBreakPoints;
        }
    }

    /**
     * Adds delta to non-negative offsets and drops any entry that is negative afterwards. Example:
     * delta -5 turns offset 3 into -2, which is dropped.
     */
    public final void shiftBreakPoints(int delta) {
        if (breakPoints != null) {
            Map<Integer, Integer> newBreakPoints = new HashMap<>();
            for (Map.Entry<Integer, Integer> entry : breakPoints.entrySet()) {
                int newValue = entry.getValue();
                if (newValue >= 0) {
                    newValue += delta;
                }
                if (newValue >= 0) {
                    newBreakPoints.put(entry.getKey(), newValue);
                }
            }
            breakPoints = newBreakPoints;
        }
    }

    @Override
    public String toString() 
    {
        String text = this.buffer.toString();

        if (this.breakPoints != null && !this.breakPoints.isEmpty()) 
        {
            StringBuilder sb = new StringBuilder();

            // split treats the separator as a regular expression and drops trailing empty strings,
            // so trailing blank lines are missing from lines.
            String[] lines = text.split(this.lineSeparator);

            List<Integer> keys = new ArrayList<>(this.breakPoints.keySet());
            Collections.sort(keys);

            int position = 0;
            int startLine = 0;
            int fromLine = 0;

            int lastBreak = 0;

            for (int index : keys) 
            {
                int breakLine = this.breakPoints.get(index);

                while (startLine < lines.length) 
                {
                    String line = lines[startLine];
                    int nextPosition = position + line.length();
                    int offset = nextPosition + this.lineSeparator.length();

                    if (breakLine >= offset) 
                    {
                        position = offset;
                        ++startLine;
                        continue;
                    }

                    int lineCount = (index - 1) - lastBreak;
                    wrapLines(sb, lines, fromLine, startLine, lineCount);

                    lastBreak = index - 1;
                    fromLine = startLine;
                    break;
                }
            }
            // Lines after the last break are written with their count unchanged.
            if (fromLine < lines.length) 
            {
                wrapLines(sb, lines, fromLine, lines.length, lines.length - fromLine);
            }

            return sb.toString();
        } 
        else if (this.lineMarkers != null) 
        {
            StringBuilder sb = new StringBuilder();

            int separatorLength = this.lineSeparator.length();
            int position = 0;
            int lineNumber = 0;
            int foundIndex;
            // Numbers lines from 1 as each separator is found; a marked line gets a decoded suffix
            // and then each marker after a space.
            while ((foundIndex = this.buffer.indexOf(this.lineSeparator, position)) >= 0) 
            {
                ++lineNumber;

                sb.append(buffer.substring(position, foundIndex));
                Set<Integer> markers = this.lineMarkers.get(lineNumber);

                if (markers != null) 
                {
                    sb.append(decodeString(11, 13, 23866));
                    for (Integer marker : markers) 
                    {
                        sb.append(' ').append(marker);
                    }
                }
                sb.append(this.lineSeparator);
                position = foundIndex + separatorLength;
            }

            // Trailing text without a final separator is copied without markers.
            if (position < this.buffer.length()) 
            {
                sb.append(this.buffer.substring(position));
            }

            return sb.toString();

        } else {
            return text;
        }
    }
}
