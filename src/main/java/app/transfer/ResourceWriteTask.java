/*
 * Writes a resource's bytes to a file under the owning job's root once this task ends. The file
 * name is the adapter's mapper applied to the adapter's name, plus a decoded suffix. A read
 * failure prints a formatted message with that name and reports to the job's failure listener
 * without writing anything. A write failure prints the stack trace and reports the same way.
 * Missing parent directories are created before the write.
 */
package app.transfer;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import app.common.Options;
import app.pipeline.ByteSource;
import app.pipeline.ProgressLogger;

public class ResourceWriteTask extends ProgressLogger {
    private static short[] ENCODED_STRINGS =
            {3673, 3604, 3611, 3606, 3588, 3588, 7726, 7740, 7714, 7759, 7689, 7694, 7686, 7683, 7759, 7707, 7680,
                    7759, 7688, 7690, 7681, 7690, 7709, 7694, 7707, 7690, 7759, 7745, 7692, 7683, 7694, 7708, 7708, 7759,
                    7689, 7686, 7683, 7690, 7765, 7759, 7754, 7708, 7754, 7681};
    public final DefaultNameAdapter nameNormalizer;

    public final ByteSource resource;

    public final Exporter.Job owner;

    public ResourceWriteTask(Exporter.Job outerInstance, int options, ProgressLogger prev, DefaultNameAdapter nameNormalizer, ByteSource resource) {
        super(options, prev, (Options) null);
        this.owner = outerInstance;
        this.nameNormalizer = nameNormalizer;
        this.resource = resource;
    }

    @Override
    public void end() {
        // The inherited end logic runs first, before the resource is read.
        super.end();
        String resourceName = nameNormalizer.mapper.F(nameNormalizer.name);
        byte[] resourceData;

        try {
            resourceData = resource.toByteArray();
        } catch (Exception exception) {
            PrintStream err = System.err;
            final Object[] objArr = new Object[]{resourceName};
            err.printf(decode(6, 44, 7791), objArr);
            owner.outer.listener.onFailure(exception);
            // Returning here leaves no file behind when the bytes could not be read.
            return;
        }

        try {
            // Slashes in the mapped name become nested directories under root; an invalid path
            // throws an unchecked exception that the IOException handler below does not catch.
            Path out = owner.root.resolve(resourceName + decode(0, 6, 3703));
            Path parent = out.getParent();
            // Checking existence first skips the directory call when the parent is already there.
            if (parent != null && !Files.exists(parent))
                Files.createDirectories(parent);
            // Files.write with no options creates the file or truncates an existing one.
            Files.write(out, resourceData);
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
            owner.outer.listener.onFailure(ex);
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED_STRINGS[start + i] ^ key);
        return new String(chars);
    }
}
