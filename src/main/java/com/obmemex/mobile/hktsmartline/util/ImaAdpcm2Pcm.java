/*
 * Converts IMA ADPCM audio into 16-bit PCM, either as a stream or as a file-to-file conversion
 * that writes a WAV header. As a stream, the constructor starts a thread that reads ADPCM blocks,
 * decodes them with ImaAdpcm and writes samples into a pipe that this filter reads, while
 * available() counts down a byte total fixed at construction. The file conversion calls
 * writePCMHeader first, which stores the payload and PCM sizes in static fields, then decodes the
 * payload through this stream and appends the result.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteOrder;

public class ImaAdpcm2Pcm
        extends FilterInputStream {

    /**
     * Bytes still expected: set once in the constructor and lowered by one on every single-byte
     * read, whatever that read returns.
     */
    private int available;
    private ByteOrder byteOrder;
    /**
     * Set by writePCMHeader and read back by imaADPCM2PCM, shared by all callers, so a header
     * write and the payload read that follows must not be split by another conversion.
     */
    public static int pcmDataSize;
    public static int imaDataSize;

    /**
     * blocksPerRead is the ADPCM block size in bytes and spb the samples per channel per block;
     * ins must report its full length through available() here, as a ByteArrayInputStream does.
     * Example: 600 bytes, 256-byte blocks, 505 samples and one channel give 2*505 + 169 = 1179
     * samples, so available starts at 2358.
     */
    public ImaAdpcm2Pcm(
            InputStream ins,
            int spb,
            int nch,
            int blocksPerRead,
            ByteOrder byteOrder) throws IOException {
        // The piped input becomes this filter's in, and the PipedOutputStream below connects to it
        // for the decoding thread.
        super(new PipedInputStream());
        this.byteOrder = byteOrder;
        final ImaAdpcm decoder = new ImaAdpcm();
        final InputStream is = new BufferedInputStream(ins);
        final byte[] imabuf = new byte[blocksPerRead];
        final int[] pcmbuf = new int[nch * spb];
        final int n = decoder.getSamplesIn(is.available(), nch,
                blocksPerRead, spb)
                * nch;
        available = 2 * n;
        final PipedOutputStream pos = new PipedOutputStream(
                (PipedInputStream) in);
        (new Thread(new Runnable() {
            public void run() {
                int ii = 0, jj, s, ns;
                DataOutputStream dos = null;
                try {
                    dos = new DataOutputStream(pos);
                    // Decodes until ii, advanced by ns per block, reaches the sample total counted
                    // in the constructor.
                    while (ii < n) {
                        // Repeats reads until imabuf holds a whole block or the input reports
                        // nothing left; jj ends as the bytes gathered.
                        for (jj = 0; (jj < imabuf.length)
                                && (is.available() > 0);
                             jj += is.read(imabuf,
                                     jj,
                                     imabuf.length - jj)) ;
                        ns = spb;
                        if (jj < imabuf.length) {// last block?
                            ns = decoder.getSamplesIn(0, nch, jj, 0);
                        }
                        decoder.decodeBlock(nch, imabuf, pcmbuf, ns);
                        for (s = 0; s < ns; s++) {
                            // writeShort puts the high byte first; the else branch writes low then
                            // high for little-endian samples.
                            if (ByteOrder.BIG_ENDIAN.equals(byteOrder)) {
                                dos.writeShort(pcmbuf[s]);
                            } else {
                                dos.write(pcmbuf[s] & 0xFF);
                                dos.write((pcmbuf[s] & 0xFF00) >> 8);
                            }
                        }
                        ii += ns;
                    }
                } catch (IOException ignore) {
                } finally {
                    // Closing the pipe, also after an IOException, lets the reader see end of
                    // stream instead of waiting.
                    if (dos != null) {
                        try {
                            dos.flush();
                            dos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        })).start();
    }

    public int available() throws IOException {
        return available;
    }

    public int read() throws IOException {
        available--;
        return in.read();
    }

    /**
     * Copies one byte at a time through read(), so each byte also lowers available; -1 on the
     * first byte returns -1, and a later -1 or IOException returns the count so far.
     */
    public int read(
            byte[] b,
            int off,
            int len) throws IOException {
        if (b == null) {
            throw new NullPointerException("byte[]");
        }
        if (off < 0 || len < 0 || (off + len) > b.length ||
                (off + len) < 0) {
            throw new IndexOutOfBoundsException(
                    "off: " + off + ", len: " + len);
        }
        if (len == 0) {
            return 0;
        }
        int b1 = read();
        if (b1 == -1) {
            return -1;
        }
        b[off] = (byte) b1;
        int i = 1;
        try {
            for (; i < len; i++) {
                b1 = read();
                if (b1 == -1) {
                    break;
                }
                if (b != null) {
                    b[off + i] = (byte) b1;
                }
            }
        } catch (IOException ee) {
            ee.printStackTrace(System.err);
        }
        return i;
    }


    /**
     * Writes a 46-byte WAV header for mono 16-bit PCM at 8000 Hz with an 18-byte fmt chunk. A full
     * 256-byte ADPCM block decodes to 505 samples (1010 bytes); a remainder r of at least 4 adds
     * one sample plus two per byte after its 4-byte header. Example: a 660-byte file leaves 600
     * payload bytes, giving 2*1010 + 2 + 84*4 = 2358 data bytes and a RIFF size of 2396.
     */
    public static void writePCMHeader(File targetFile, File imaFile) throws IOException {

        if (!Constants.release)
            Log.d("OneComm", "Loading writePCMHeader");

        FileOutputStream fOut = null;
        DataOutputStream dsSt = null;
        try {

            setImaDataSize((int) (imaFile.length() - 60));

            int pcmDataSize = (getImaDataSize() / 256) * 505 * 2;
            if ((getImaDataSize() % 256) >= 4) {
                pcmDataSize = pcmDataSize + 2 + ((((getImaDataSize() % 256) - 4) * 4));
            }
            setPcmDataSize(pcmDataSize);

            fOut = new FileOutputStream(targetFile);
            dsSt = new DataOutputStream(fOut);

            int i = getPcmDataSize() + 46 - 8;

            dsSt.writeByte('R');
            dsSt.writeByte('I');
            dsSt.writeByte('F');
            dsSt.writeByte('F');
            dsSt.write(intToByte(i));
            dsSt.writeByte('W');
            dsSt.writeByte('A');
            dsSt.writeByte('V');
            dsSt.writeByte('E');
            dsSt.writeByte('f');
            dsSt.writeByte('m');
            dsSt.writeByte('t');
            dsSt.writeByte(' ');
            dsSt.write(intToByte(18));

            dsSt.write(shortToByte((short) 1));
            dsSt.write(shortToByte((short) 1));
            dsSt.write(intToByte(8000));
            dsSt.write(intToByte(8000 * 2));
            dsSt.write(shortToByte((short) (2)));
            dsSt.write(shortToByte((short) (16)));
            dsSt.write(shortToByte((short) 0));
            dsSt.writeByte('d');
            dsSt.writeByte('a');
            dsSt.writeByte('t');
            dsSt.writeByte('a');
            dsSt.write(intToByte(getPcmDataSize()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (dsSt != null) {
                try {
                    dsSt.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }


    /**
     * The header write truncates the target; the samples are then appended because the file is
     * reopened in append mode.
     */
    public static void imaADPCM2PCM(String newSourceImaFilePath, String newPcmFilePath) throws Exception {


        if(!Constants.release)
            Log.d("OneComm", "Loading imaADPCM2PCM");

        writePCMHeader(new File(newPcmFilePath), new File(newSourceImaFilePath));


        InputStream in1 = new BufferedInputStream(new FileInputStream(newSourceImaFilePath));
        try {
        in1.skip(60);
        int blocksz = 256;
        int nch = 1;
        int spb = 505;
        byte[] imabuf = new byte[getImaDataSize()];
        // A read may return fewer bytes than asked, so this loops until the payload is complete
        // and raises EOFException on early end of file.
        for (int i = 0, j; i < getImaDataSize(); i += j) {
            j = in1.read(imabuf, i, getImaDataSize() - i);
            if (j < 0) {
                throw new EOFException();
            }
        }

        ByteArrayInputStream in = new ByteArrayInputStream(imabuf);
        ImaAdpcm2Pcm pcms = new ImaAdpcm2Pcm(in, spb, nch, blocksz, ByteOrder.LITTLE_ENDIAN);

        OutputStream out = new BufferedOutputStream(new FileOutputStream(newPcmFilePath, true));

        try {
            byte buf[] = new byte[256];
            // Ends when the stream's own countdown reaches zero, not at end of pipe.
            while (pcms.available() > 0) {
                int j = pcms.read(buf, 0, 256);
                out.write(buf, 0, j);
            }
        } finally {
            out.close();
        }
        } finally {
            in1.close();
        }

    }

    /**
     * Builds a little-endian int, b[0] lowest; the masks stop sign extension of the lower bytes.
     */
    public static int byteArray2Int(byte[] b) {
        return b[0] & 0xFF | (b[1] << 8) & 0xff00 | (b[2] << 24) >>> 8 | (b[3] << 24);
    }

    public static byte[] intToByte(int number) {
        int temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    public static byte[] shortToByte(short number) {
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    public static short byteArray2Short(byte[] b) {
        return (short) (b[0] & 0xFF | (b[1] << 8) & 0xff00);
    }

    /**
     * Little-endian; b[1] keeps its sign, which becomes the sign of the result.
     */
    public static short readShort(byte[] b) {
        int ch1 = b[0] & 0x000000FF;
        int ch2 = b[1];
        if ((ch1 | ch2) < 0)
            new EOFException().printStackTrace();
        return (short) ((ch2 << 8) + (ch1));
    }

    public static int getPcmDataSize() {
        return pcmDataSize;
    }

    public static void setPcmDataSize(int pcmDataSize) {
        ImaAdpcm2Pcm.pcmDataSize = pcmDataSize;
    }

    public static int getImaDataSize() {
        return imaDataSize;
    }

    public static void setImaDataSize(int imaDataSize) {
        ImaAdpcm2Pcm.imaDataSize = imaDataSize;
    }
}
