package com.jalnovel.updater.util;

import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;
import com.nortelnetworks.eem.service.client.impl.FrameContext;
import com.nortelnetworks.eem.util.locale.MessageCatalog;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 * Static helpers for files, properties, icons, the progress dialog and starting the Updater.
 */
public class AUUtilities {
    /**
     * This method copies a file to the given destination.
     *
     * @param fileSource
     *            The source file.
     * @param fileDestination
     *            The destination file.
     */

    public static void copyFile(String fileSource, String fileDestination, MessageCatalog mc) {
        try {
            File f = new File(fileSource);

            // Check that the file exists
            if (f.exists() && f.isFile()) {
                // Both files are closed also when copying fails.
                try (FileInputStream fis = new FileInputStream(f);
                        FileOutputStream fos = new FileOutputStream(fileDestination)) {

                    byte[] buffer = new byte[AUConstants.BUFFER];
                    int count = 0;

                    // Only the bytes actually read are written, so the last partial buffer is not
                    // padded.
                    while ((count = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                }

                AULogUtilities.info(AUUtilities.class.getName(),
                        mc.resolve("AU_infoMessages_fileCopied", fileSource, fileDestination));
            } else {
                AULogUtilities.info(AUUtilities.class.getName(),
                        mc.resolve("AU_infoMessages_fileNotFound", fileSource));
            }
        } catch (Exception ex) {
            // Every failure, including a missing message catalog entry, is logged here and not
            // rethrown.
            AULogUtilities.error(AUUtilities.class.getName(), mc.resolve("AU_errorMessages_cannotCopy"), ex);
        }
    }

    /**
     * This method gets the size of the uncompressed content of a file.
     * 
     * @param zipFile
     *            The file.
     */

    public static long getUncompressedSize(ZipFile zipFile) {
        // Entries whose size is unknown report -1 and lower the total; an empty zip gives 0.
        long size = 0;
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        ZipEntry tempEntry = null;

        while (entries.hasMoreElements()) {
            tempEntry = entries.nextElement();
            size += tempEntry.getSize();
        }

        return size;
    }

    /**
     * This method deletes a set of files from the given file/directory.
     *
     * @param f
     *            The file/directory.
     */

    public static void deleteFromPath(File f, MessageCatalog mc) {
        // Check that the file exists
        if (f.exists()) {
            boolean result = false;

            // The type of the file is a directory
            if (f.isDirectory()) {
                // Get a list of the files in the directory.
                File[] files = f.listFiles();

                // Children are removed first, since a directory is deleted only when it is empty.
                for (int i = 0; i < files.length; i++) {
                    deleteFromPath(files[i], mc);
                }

                // A failed delete is only logged as "false" and does not stop the caller.
                result = f.delete();
                AULogUtilities.info(AUUtilities.class.getName(), mc.resolve("AU_infoMessages_deletedFileDir", Boolean.toString(result), f.getAbsolutePath()));
            }
            // The type of the file is a file
            else if (f.isFile()) {
                result = f.delete();
                AULogUtilities.info(AUUtilities.class.getName(), mc.resolve("AU_infoMessages_deletedFileDir", Boolean.toString(result), f.getAbsolutePath()));
            }
        }
    }

    /**
     * This method searches the local path for a file with a certain extension
     *
     * @param searchPath
     *            The search path
     * @param extension
     *            The extension of the file
     */

    public static File searchFileOnLocal(String searchPath, String extension) {
        // Get the File representing the search path.
        File f = new File(searchPath);

        // Declare the temporary variables.
        File tempFile = null;
        File file = null;
        // Declare the FileList, which will be used for storing the files and
        // directories in the source directory.
        File[] list = null;
        // Stops at the first match in listFiles order, which is not sorted.
        boolean found = false;

        // Get the list of all the files in the source path.
        if ((list = f.listFiles()) != null) {
            // go through all the files until found
            for (int i = 0; ((i < list.length) && !found); i++) {
                tempFile = list[i];
                // Files without an extension yield null
                String tempExtension = getExtension(tempFile);

                if (tempExtension != null && tempExtension.equals(extension)) {
                    found = true;
                    file = tempFile;
                }
            }
        }

        return file;
    }

    /**
     * This method returns the given file extension.
     *
     * @param f
     *            The file.
     */
    public static String getExtension(File f) {
        // Declare the temporary variables.
        String ext = null;
        // Check that the file exists
        if (f.isFile() && f.exists()) {
            // Store the name into a local variable.
            String s = f.getName();
            // Store the last index of the dot.
            int i = s.lastIndexOf('.');

            // A leading dot (".bashrc") or a trailing dot gives null; "a.ZIP" gives "zip".
            if (i > 0 && i < s.length() - 1) {
                ext = s.substring(i + 1).toLowerCase();
            }

            // Null here means a file without a usable extension.
            return ext;
        }
        // Directories and missing paths give an empty string instead of null.
        return "";
    }

    /**
     * Sets PD frame icon.
     *
     * @param dialog
     *            The progress dialog whose owner frame gets the icon.
     * @param iconSourcePath
     *            The source path of the icon.
     * @param mc
     *            The message catalog.
     */
    public static void setProgressDialogIcon(JDialog dialog, String iconSourcePath, MessageCatalog mc) {
        // The owner must be a Frame; any other owner type causes a ClassCastException.
        Frame parent = (Frame) dialog.getOwner();

        parent.setIconImage(createImage(iconSourcePath, mc));
    }

    /**
     * Creates Image.
     *
     * @param iconSourcePath
     *            The source path of the icon.
     * @param mc
     *            The message catalog.
     *
     * @return The new image.
     */
    public static Image createImage(String iconSourcePath, MessageCatalog mc) {
        Image image = null;

        try {
            // Looked up on the class path, not the file system; an unknown path yields null.
            InputStream is = AUUtilities.class.getClassLoader().getResourceAsStream(iconSourcePath);

            image = FrameContext.getImage(is);
            // Only IOException is caught, so a null stream would throw out of this method.
            is.close();
        } catch (IOException ex) {
            AULogUtilities.error(AUUtilities.class.getName(), mc.resolve("AU_errorMessages_putIcon"), ex);
        }

        return image;
    }

    /**
     * This method starts the Updater.
     *
     * @param updateFileName
     *            The name of the file to be updated
     */

    public static void startUpdater(final String updateFileName) {
        AULogUtilities.info(AUUtilities.class.getName(), "Starting the Updater");

        // Registered as a shutdown hook so the Updater starts only as this JVM exits, after BEM
        // has closed.
        Thread autoupdateThread = new Thread() {
            public void run() {
                try {
                    // The current look and feel is passed on so the Updater window matches it.
                    String currentLAF = UIManager.getLookAndFeel().getClass().getName();
                    // Without a launcher file this JVM's own java starts the Updater. The classpath is
                    // joined with this platform's path separator and uses relative paths, so it
                    // depends on the working directory.
                    Runtime.getRuntime().exec(
                            (AUConstants.LAX_JVM_VALUE != null ? AUConstants.LAX_JVM_VALUE : System.getProperty("java.home") + File.separator + "bin" + File.separator + "java")
                            + " -Dswing.defaultlaf=" + currentLAF
                            + (" -cp ../updater/autoupdate.jar;"
                            + "../server/default/lib/eem.jar;../server/default/lib/client.jar;"
                            + "../lib/loglib.jar;../lib/j2ee.jar;../lib/log4j-minimal.jar;../lib/oro.jar;../server/default/conf").replace(';', File.pathSeparatorChar)
                            + " com.jalnovel.updater.Updater " + updateFileName);
                    AULogUtilities.info(AUUtilities.class.getName(), "The Updater was started");
                } catch (Exception ex) {
                    AULogUtilities.error(AUUtilities.class.getName(), "The Updater could not be started", ex);
                }
            }
        };

        // Must be registered before shutdown is triggered, or the hook never runs.
        Runtime.getRuntime().addShutdownHook(autoupdateThread);

        FrameContext bem = FrameContext.getCurrent();

        if (bem != null) {
            AULogUtilities.info(AUUtilities.class.getName(), "Shutting down BEM");
            // Close BEM
            bem.shutdown();
        } else {
            // Without a running BEM the JVM is exited directly, which still runs the hook.
            System.exit(0);
        }
    }

    /**
     * Loads properties from a file into a Properties object.
     *
     * @param filePath
     *            The file path.
     *
     * @throws FileNotFoundException
     *             thrown by the <code>FileInputStream</code> constructor
     * @throws IOException
     *             thrown by the <code>Properties.load()</code>
     */
    public static Properties loadPropFromFile(String filePath) throws FileNotFoundException, IOException {
        Properties properties = new Properties();
        // The stream is closed also if load throws.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            properties.load(fis);
        }

        return properties;
    }

    /**
     * Stores properties from a Properties object into a file.
     *
     * @param prop
     *            The properties object.
     *
     * @throws FileNotFoundException
     *             thrown by the <code>FileOutputStream</code> constructor
     * @throws IOException
     *             thrown by the <code>Properties.store()</code>
     */
    public static void storePropToFile(Properties prop, String filePath, MessageCatalog mc) throws FileNotFoundException,
            IOException {
        // A null comment writes only the timestamp header line.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            prop.store(out, null);
        }
        AULogUtilities.info(AUUtilities.class.getName(), mc.resolve("AU_infoMessages_propModified", filePath));
    }

    /**
     * Closes Progress Dialog.
     *
     * @param pd
     *            The progress dialog view.
     *
     */
    public static void destroyProgressDialog(ProgressDialog pd) {

        if (pd != null) {
            pd.complete();
            // Read before dispose so the owner can still be closed afterwards.
            Window ownerToDispose = pd.getOwnerToDisposeOnClose();
            pd.dispose();

            if (ownerToDispose != null) {
                ownerToDispose.dispose();
            }
        }
    }
}
