// Copies a jar, renaming class-name prefixes in its class files' constant pools. With no pairs it points the
// kotlin-android-extensions compiler plugin at the unshaded IntelliJ classes that kotlin-maven-plugin runs
// (org/jetbrains/kotlin/com/intellij/ -> com/intellij/); with pairs it does what Android's jetifier does for a library
// built against the support library.
// Usage: java tools/Unshade.java <in.jar> <out.jar> [from=to ...]
import java.io.*;
import java.util.*;
import java.util.zip.*;

/**
 * Copies every entry of a jar into a new one and passes each class file through rewrite, which
 * changes only UTF8 constant-pool strings and copies all other bytes as they are. RENAMES is the
 * state the two methods share: main fills it from from=to arguments, or with one default pair,
 * before any entry is read. Renames apply in argument order, each to both the slash and the dot
 * form of a name.
 */
public class Unshade {
    static final Map<String, String> RENAMES = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        // Each argument after the two jar paths is split at "=" into a prefix and its replacement.
        for (int i = 2; i < args.length; i++) RENAMES.put(args[i].split("=")[0], args[i].split("=")[1]);
        if (RENAMES.isEmpty()) RENAMES.put("org/jetbrains/kotlin/com/intellij/", "com/intellij/");
        new File(args[1]).getParentFile().mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // Only entry names carry over, since each entry gets a fresh ZipEntry; non-class
            // entries keep their bytes.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith(".class")) b = rewrite(b);
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
                out.closeEntry();
            }
        }
    }

    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        // Magic number, then minor and major version.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices run from 1 to count-1, so a count of 1 means an empty pool.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF match the class file's modified UTF-8 with its two-byte
                    // length.
                    String s = in.readUTF();
                    for (Map.Entry<String, String> r : RENAMES.entrySet()) {
                        s = s.replace(r.getKey(), r.getValue())
                                .replace(r.getKey().replace('/', '.'), r.getValue().replace('/', '.'));
                    }
                    out.writeUTF(s);
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and double fill two slots: with count 5, a long at index 1 leaves only
                    // indices 3 and 4.
                    i++;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        // The rest of the class refers to pool entries by index, and no index moves, so it is
        // copied byte for byte.
        in.transferTo(out);
        out.flush();
        return bos.toByteArray();
    }
}
