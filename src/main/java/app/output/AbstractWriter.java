/*
 * Turns CodeWriter calls into plain text handed to the subclass's print method, while keeping
 * layout state in the ValueNode held as the delegate: indent, depth, count and the open and
 * pending flags. Most write paths go through write, which first closes any open marker via
 * closeTag, then prints pending indentation via closeOpenTags, optionally escapes characters,
 * prints the text and bumps count. writeSeparator and writeSpace only set the open and pending
 * flags, so the cost of a separator is paid by the next write. Fixed strings come from a masked
 * short table through decode.
 */
package app.output;

import app.loader.IdentityResolver;
import app.loader.Resolver;
import app.resolve.Option;
import app.resolve.OptionSet;
import app.typemodel.Expression;
import app.typemodel.ClassType;
import app.typemodel.Type;
import java.util.HashSet;
import java.util.Set;
import renaming.Context2;

public abstract class AbstractWriter extends DelegatingWriter {

    /**
     * Read once in each constructor from HIDE_UTF8, so later changes to the option set do not
     * affect a writer that already exists.
     */
    public final boolean trimTrailing;
    public final OptionSet settings;
    public final Strategy escaper;
    /**
     * Either a fresh set per writer or one handed in by the second constructor, which lets scoped
     * writers share which types were already visited.
     */
    public final Set<Type> seenSources;
    public final Context2 context;

    /**
     * Every output path ends here, so subclasses decide only where text goes, not how it is laid
     * out.
     */
    public abstract void print(String text);

    @Override
    public void indent(int delta) {
        ((ValueNode) delegate).indent += delta;
    }

    @Override
    public CodeWriter write(String str) {
        String worker = str;
        boolean trailing = false;
        // closeTag must run first, because it may set pending, which makes closeOpenTags print
        // indentation before this text.
        closeTag();
        closeOpenTags();

        // One specific trailing character is stripped and replaced by a writeSeparator() call after
        // printing, which keeps depth and pending state in step.
        if (str.endsWith(decode(29, 30, 6054))) {
            trailing = true;
            // Only one character is removed, so text ending in two such characters keeps one of
            // them in the printed part.
            worker = str.substring(0, str.length() - 1);
        }

        // The flag comes from HIDE_UTF8. Characters outside 32–126 are replaced by a
        // two-character marker plus their formatted code, so a tab (9) is escaped while 'A' (65)
        // is kept.
        if (this.trimTrailing) {
            StringBuilder builder = new StringBuilder();
            char[] chars = worker.toCharArray();
            for (char ch: chars) {
                if ((ch >= 32) && (ch <= 126))
                    builder.append(ch);
                else {
                    builder.append(decode(30, 32, 6866));
                    builder.append(String.format(decode(32, 36, 8371), (int) ch));
                }
            }
            worker = builder.toString();
        }
        print(worker);
        ((ValueNode) delegate).pending = false;
        if (trailing)
            writeSeparator();
        ((ValueNode) delegate).count++;
        return this;
    }

    @Override
    public CodeWriter writeSeparator() {
        // A second separator with no write in between prints a marker and increments depth,
        // because the first one left open set; for example, two calls in a row from a closed state
        // give one print and depth + 1.
        if (((ValueNode) delegate).open) {
            print(decode(27, 28, 851));
            ((ValueNode) delegate).depth++;
            // Pending indentation is flushed at once unless the node's state is 3.
            if ((((ValueNode) delegate).pending) && (((ValueNode) delegate).state != 3)) {
                closeOpenTags();
            }
        }
        ((ValueNode) delegate).open = true;
        ((ValueNode) delegate).pending = true;
        ((ValueNode) delegate).count++;
        return this;
    }

    @Override
    public CodeWriter writeSpace() {
        // Unlike writeSeparator, this always prints and never changes depth, but it still leaves
        // open set, so the next write's closeTag prints and increments depth.
        print(decode(28, 29, 6597));
        ((ValueNode) delegate).open = true;
        ((ValueNode) delegate).pending = true;
        ((ValueNode) delegate).count++;
        return this;
    }

    @Override
    public CodeWriter writeLabel(String key, boolean startLine) {
        closeTag();
        // A label that starts a line is preceded by pending indentation and gets one suffix;
        // otherwise it gets a different suffix followed by a separator.
        if (startLine) {
            closeOpenTags();
            print(new StringBuilder().append(key).append(decode(24, 26, 5043)).toString());
        } else {
            print(new StringBuilder().append(key).append(decode(26, 27, 5178)).toString());
            writeSeparator();
        }
        return this;
    }

    @Override
    public CodeWriter writeChar(char v) {
        // Routed through write so the character gets the same escaping and state updates as a
        // string.
        write(new StringBuilder().append("").append(v).toString());
        return this;
    }

    @Override
    public CodeWriter writeToken(String token) {
        write(token);
        return this;
    }

    @Override
    public CodeWriter writeSymbol(String symbol) {
        write(symbol);
        return this;
    }

    @Override
    public CodeWriter writeRaw(String raw) {
        write(raw);
        return this;
    }

    @Override
    public CodeWriter writeField(String property, Type source, boolean primitive, boolean nullable, boolean anonymous) {
        // Output depends only on the escaped property name; the type and flag arguments do not
        // change what is printed.
        String propertyToWrite = escaper.escape(property);
        write(propertyToWrite);
        return this;
    }

    @Override
    public CodeWriter apply(Transform filter) {
        // A null filter writes a fixed constant instead of delegating.
        if (filter == null) {
            write(decode(8, 12, 2815));
            return this;
        }
        return filter.apply(this);
    }

    @Override
    public int getCount() {
        // An open marker counts as one more level; for example, depth 2 with open set returns 3,
        // and returns 2 once closed.
        int returnVal = (((ValueNode) delegate).open) ? ((ValueNode) delegate).depth + 1 : ((ValueNode) delegate).depth;
        return returnVal;
    }

    @Override
    public CodeWriter writeKeyed(String key, Object value, boolean literal) {
        // Only the escaped key is written; the value and literal flag do not appear.
        write(escaper.escape(key));
        return this;
    }

    @Override
    public CodeWriter writeValue(Type source, FlowUtil serializers) {
        // The type writes itself back into this writer, using this writer's context.
        source.appendTo( this, context, serializers);
        return this;
    }

    @Override
    public CodeWriter writeNull() {
        write(decode(12, 16, 8975));
        return this;
    }

    @Override
    public CodeWriter writeProperty(String property, Expression value, boolean literal, boolean key) {
        String propertyToWrite = escaper.escape(property);
        write(propertyToWrite);
        return this;
    }

    @Override
    public CodeWriter writeAttr(String field, Object value) {
        // Written as given, without the escaping that writeField and writeProperty apply.
        write(field);
        return this;
    }

    @Override
    public int getLength() {
        return ((ValueNode) delegate).count;
    }

    @Override
    public boolean addVisited(Type source) {
        // HashSet.add returns false when the type is already present, so callers can skip a type
        // the second time it comes up.
        return this.seenSources.add(source);
    }

    @Override
    public Resolver getFormat() {
        return IdentityResolver.INSTANCE;
    }

    @Override
    public Context2 getScope() {
        return context;
    }

    @Override
    public CodeWriter writeLiteral(ClassType expr) {
        // An empty canonical name writes nothing at all; otherwise a prefix, the name, a space and
        // a separator follow in that order.
        String canonical = expr.resolveCanonicalName();
        if (!canonical.isEmpty()) {
            write(decode(16, 24, 128));
            write(canonical);
            writeSpace();
            writeSeparator();
        }
        return this;
    }

    public final void closeOpenTags() {
        // The early return means repeated calls print indentation at most once per pending line.
        if (!((ValueNode) delegate).pending) {
            return;
        }
        for (int i = 0; i < ((ValueNode) delegate).indent; i++) {
            print(decode(0, 4, 173));
        }
        ((ValueNode) this.delegate).pending = false;
        // For state 3 only the indent units are printed, without the following marker.
        if (((ValueNode) this.delegate).state != 3) {
            print(decode(4, 7, 5616));
        }
    }

    /**
     * Starts with its own empty visited set.
     */
    public AbstractWriter(Context2 context, OptionSet settings, Strategy escaper, ValueNode state) {
        super(state);
        this.context = context;
        this.settings = settings;
        this.escaper = escaper;
        this.trimTrailing = settings.getBoolean(Option.HIDE_UTF8).booleanValue();
        this.seenSources = new HashSet<>();
    }

    /**
     * Uses the caller's set as is, so additions made by any writer sharing it are seen by all of
     * them.
     */
    public AbstractWriter(Context2 context, OptionSet settings, Strategy escaper, ValueNode state, Set<Type> seenSources) {
        super(state);
        this.context = context;
        this.settings = settings;
        this.escaper = escaper;
        this.trimTrailing = settings.getBoolean(Option.HIDE_UTF8).booleanValue();
        this.seenSources = seenSources;
    }

    public final void closeTag() {
        // Does nothing unless a marker is open; otherwise it prints the closing marker, marks
        // indentation pending and counts one more depth.
        if (((ValueNode) this.delegate).open) {
            print(decode(7, 8, 3788));
            ((ValueNode) this.delegate).pending = true;
            ((ValueNode) this.delegate).open = false;
            ((ValueNode) this.delegate).depth++;
        }
    }

    /**
     * Masked characters read only through decode; each call uses its own slice and key.
     */
    private static short[] encoded = {
            141, 141, 141, 141, 5584, 5594,
            5584, 3782, 2705, 2698, 2707, 2707,
            9007, 9007, 9007, 9007, 240, 225,
            227, 235, 225, 231, 229, 160,
            5001, 5011, 5120, 857, 6654, 6060,
            6798, 6823, 8342, 8323, 8327, 8395
    };

    // Decodes the XOR-masked characters between offset and end.
    private static String decode(int offset, int end, int key) {
        // Requires 0 ≤ offset ≤ end ≤ table length; end below offset throws
        // NegativeArraySizeException from the array allocation.
        char[] array = new char[end - offset];
        for (int i = 0; i < end - offset; i++)
            array[i] = (char) (encoded[i + offset] ^ key);
        return new String(array);
    }
}
