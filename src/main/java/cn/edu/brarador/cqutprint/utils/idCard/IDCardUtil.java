/*
 * Packs two image files into one output file. A header holds a marker byte and an 8-byte length
 * for each image, and the raw bytes of both images follow. Both inputs are read fully into memory
 * before anything is written.
 */
package cn.edu.brarador.cqutprint.utils.idCard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IDCardUtil {

    /**
     * 将两张照片的长度和数据依次写入 path/fileName 文件
     *
     * @param path         目标文件夹
     * @param fileName     目标文件名
     * @param decodeFace   第一张照片
     * @param confirmAgain 第二张照片
     * @return 写入成功返回 true
     */
    public static boolean writeIDcard(String path, String fileName, File decodeFace, File confirmAgain) {

        // Stays true unless an IOException, including FileNotFoundException, is caught; other
        // errors, such as running out of memory for a buffer, propagate.
        boolean flag = true;
        long decodePhotoSize;
        long confirmPhotoSize;
        RandomAccessFile raFile = null;
        RandomAccessFile decodePhoto = null;
        RandomAccessFile confirmPhoto = null;
        decodePhotoSize = decodeFace.length();
        confirmPhotoSize = confirmAgain.length();
        // Sizes are cast to int, so each image must be under 2 GiB. A missing file reports length
        // 0 and gets an empty buffer; opening it later fails and the method returns false.
        byte[] confirmPhotoData = new byte[(int) confirmPhotoSize];
        byte[] decodePhotoData = new byte[(int) decodePhotoSize];
        try {
            //创建文件夹
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                // The mkdirs result is unchecked; if the folder cannot be made, opening the target
                // throws and false is returned.
                dirFile.mkdirs();
            }
            //文件流操作
            File file = new File(path, fileName);
            // Mode "rw" does not truncate an existing file, so its length is reset before
            // writing.
            raFile = new RandomAccessFile(file, "rw");
            raFile.setLength(0);
            decodePhoto = new RandomAccessFile(decodeFace, "r");
            confirmPhoto = new RandomAccessFile(confirmAgain, "r");

            //写入数据
            raFile.write(0);
            // Layout is byte 0, first size as a big-endian long, byte 1, then the second size,
            // giving an 18-byte header. Images of 100 and 200 bytes make a 318-byte file, with the
            // first image at offset 18 and the second at 118.
            raFile.writeLong(decodePhotoSize);
            raFile.write(1);
            raFile.writeLong(confirmPhotoSize);
            // readFully throws EOFException if a file shrank after its length was read, which
            // makes the result false.
            decodePhoto.readFully(decodePhotoData);
            confirmPhoto.readFully(confirmPhotoData);
            raFile.write(decodePhotoData);
            raFile.write(confirmPhotoData);
            decodePhoto.close();
            confirmPhoto.close();
            raFile.close();
        } catch (FileNotFoundException e) {
            flag = false;
        } catch (IOException e) {
            flag = false;
        } finally {
            // These closes release the files when an exception skipped the ones above; closing an
            // already closed RandomAccessFile has no effect.
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (decodePhoto != null) {
                try {
                    decodePhoto.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (confirmPhoto != null) {
                try {
                    confirmPhoto.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return flag;
    }


}
