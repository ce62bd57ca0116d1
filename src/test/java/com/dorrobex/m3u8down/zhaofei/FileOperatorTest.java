/*
 * Tests the FileOperator helpers on real files in a temporary folder. A shared tree of two
 * zero-filled files, 1 MiB at the top and 512 KiB in a subfolder, is copied, sized, moved and
 * deleted. A blocked destination checks that a failed move keeps the source. Further tests check
 * that a saved bitmap starts with the PNG signature and that a host counts as connectable only
 * while a socket listens on its port.
 */
package com.dorrobex.m3u8down.zhaofei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileOperatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call makes a new "src" folder, so every test builds the tree at most once.
     */
    private File tree() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "a.ts").toPath(), new byte[1024 * 1024]);
        Files.write(new File(src, "sub/b.ts").toPath(), new byte[512 * 1024]);
        return src;
    }

    @Test
    public void copiesMovesMeasuresAndDeletesTrees() throws Exception {
        File src = tree();
        String copy = tmp.getRoot() + "/copy/";
        assertTrue(FileOperator.copyDir(src.getPath(), copy));
        assertEquals(512 * 1024, new File(copy, "sub/b.ts").length());
        // 1 MiB plus 512 KiB is 1.5 in the megabyte unit that getDirSize returns, which shows the
        // sizes of nested files are added.
        assertEquals(1.5, FileOperator.getDirSize(new File(copy)), 1e-9);

        // The target folder "one" does not exist beforehand, yet the file is expected inside it
        // under its own name.
        assertTrue(FileOperator.copyFileToDir(copy + "a.ts", tmp.getRoot() + "/one"));
        assertTrue(new File(tmp.getRoot(), "one/a.ts").isFile());

        String moved = tmp.getRoot() + "/moved/";
        assertTrue(FileOperator.moveFile(src.getPath(), moved));
        // A successful move leaves no source folder behind.
        assertFalse(src.exists());
        assertTrue(new File(moved, "sub/b.ts").isFile());

        FileOperator.deleteFile(new File(moved));
        assertFalse(new File(moved).exists());
        // A folder that no longer exists measures 0 rather than failing.
        assertEquals(0, FileOperator.getDirSize(new File(moved)), 0);
    }

    @Test
    public void moveKeepsTheSourceWhenAFileCannotBeCopied() throws Exception {
        File src = tree();
        String moved = tmp.getRoot() + "/moved/";
        // A folder is made at the path where sub/b.ts would land, so that file cannot be copied
        // there.
        new File(moved, "sub/b.ts").mkdirs();
        assertFalse(FileOperator.moveFile(src.getPath(), moved));
        // The failed move must not delete the source files.
        assertTrue(new File(src, "sub/b.ts").isFile());
    }

    @Test
    public void savesBitmapAsPng() throws Exception {
        File png = new File(tmp.getRoot(), "cover.png");
        assertTrue(FileOperator.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), png.getPath()));
        byte[] head = new byte[4];
        System.arraycopy(Files.readAllBytes(png.toPath()), 0, head, 0, 4);
        // The first four bytes of any PNG file are 0x89 followed by "PNG".
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void hostIsConnectableOnlyWhileListening() throws Exception {
        int port;
        // Port 0 picks a free port, and the check runs while this socket still listens.
        try (ServerSocket listening = new ServerSocket(0)) {
            port = listening.getLocalPort();
            assertTrue(FileOperator.isHostConnectable("127.0.0.1", port));
        }
        // Once the socket is closed, the same port refuses connections.
        assertFalse(FileOperator.isHostConnectable("127.0.0.1", port));
    }
}
