package host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Puts a content zpak of the test's own into the device's content folder, and clears it. */
public final class Content {
    public static final String PACKAGE = "com.ralverio.NPMI00011_00";

    private Content() {
    }

    /** Writes NPMI00011_00.zpak with the given entries: name, bytes, name, bytes... */
    public static File put(Object... entries) throws Exception {
        File folder = Device.contentFolder(PACKAGE);
        folder.mkdirs();
        File zpak = new File(folder, "NPMI00011_00.zpak");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zpak))) {
            // An odd count of entries throws at entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
                zip.closeEntry();
            }
        }
        return zpak;
    }

    public static void clear() {
        File[] files = Device.contentFolder(PACKAGE).listFiles();
        // listFiles gives null when the folder is missing, and delete leaves non-empty subfolders
        // in place.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
