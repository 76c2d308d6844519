package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF-style LZW encoder: code width grows from initCodeSize up to 12 bits, and codes are packed
 * low bit first into sub-blocks of at most 254 data bytes, each led by a length byte.
 */
class LzwEncoder {

    int nBits;
    int initCodeSize;
    int clearCode;
    int endCode;
    int accumCount;

    private int remaining;
    private int inputPos;

    int maxCode;
    int maxBits = 12;
    int maxCodeLimit = 4096;

    /**
     * 5003 slots, more than the 4096 codes, so a probe always finds an empty slot before the table
     * is cleared.
     */
    int[] hashKeys = new int[5003];
    int[] codeTable = new int[5003];

    int hashSize = 5003;
    int freeEntry = 0;

    // block compression parameters -- after all codes are used up, start over.
    boolean clearFlag = false;

    // Algorithm: use open addressing double hashing (no chaining) on the
    // prefix code / next character combination.  We do a variant of Knuth's
    // algorithm D (vol. 3, sec. 6.4) along with G. Knott's relatively-prime
    // secondary probe.  Here, the modular division first probe is gives way
    // to a faster exclusive-or manipulation.  Also do block compression with
    // a reset, whereby the code table is cleared after the table fills.
    // The variable-length output codes are re-sized at this point, and a
    // special CLEAR code is generated for the decompressor.

    int curAccum = 0;
    int bitCount = 0;

    /**
     * masks[n] keeps the low n bits; bitCount is below 8 between calls, so the index stays in
     * range.
     */
    int[] masks = {
            0x0000,
            0x0001,
            0x0003,
            0x0007,
            0x000F,
            0x001F,
            0x003F,
            0x007F,
            0x00FF,
            0x01FF,
            0x03FF,
            0x07FF,
            0x0FFF,
            0x1FFF,
            0x3FFF,
            0x7FFF,
            0xFFFF
    };
    byte[] accum = new byte[256];
    private int width;
    private int height;
    private byte[] pixels;
    private int minCodeSize;

    LzwEncoder(int width, int height, byte[] pixels, int minCodeSize) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        // The floor of 2 keeps the clear and end codes above every pixel value, e.g. 2 gives clear
        // 4 and end 5.
        this.minCodeSize = Math.max(2, minCodeSize);
    }

    // Add a character to the end of the current packet, and if it is 254
    // characters, flush the packet to the stream.
    void addByte(byte value, OutputStream stream) throws IOException {
        // Flushing at 254 means the index never passes 253 in the 256-byte buffer.
        accum[accumCount++] = value;
        if (accumCount >= 254)
            flushBuffer(stream);
    }

    // Clear the code table and write a clear code.
    void finish(OutputStream stream) throws IOException {

        // The clear code is still written at the current width; clearFlag makes output drop back
        // to initCodeSize only after that code.
        clearHash(hashSize);
        freeEntry = clearCode + 2;
        clearFlag = true;

        output(clearCode, stream);
    }

    void clearHash(int hsize) {
        for (int idx = 0; idx < hsize; ++idx)
            hashKeys[idx] = -1;
    }

    void encode(int initCodeSize, OutputStream stream) throws IOException {
        int fcode;
        int i = 0;
        int hashShift = 0, disp, hSize;
        this.initCodeSize = initCodeSize;

        // Set up the globals:  initCodeSize - initial number of bits
        // Set up the necessary values
        this.clearFlag = false;
        this.nBits = this.initCodeSize;
        this.maxCode = maxValue(nBits);

        // Example: minCodeSize 8 gives initCodeSize 9, clear 256, end 257 and first free code 258.
        this.clearCode = 1 << (initCodeSize - 1);
        this.endCode = clearCode + 1;
        this.freeEntry = clearCode + 2;

        this.accumCount = 0;      // clear packet

        int ent = nextPixel();

        // 5003 doubles four times to pass 65536, so hashShift is 8 - 4 = 4; (255 << 4) ^ 4095 is
        // 4095 at most, always inside the table.
        i = hashSize;
        while (i < 65536) {
            ++hashShift;
            i *= 2;
        }
        hashShift = 8 - hashShift;                // set hash code range bound

        hSize = this.hashSize;          // set hash code range bound
        clearHash(hSize);
        output(clearCode, stream);

        outer_loop:
        while ((fcode = nextPixel()) != -1) {
            // Puts the pixel above the 12-bit prefix code, giving one key per pair, e.g. pixel 3
            // after code 258 is 3*4096+258 = 12546.
            i = (fcode << this.maxBits) + ent;
            int hash_key = i;
            int key = (fcode << hashShift) ^ ent;   // xor hashing

            if (this.hashKeys[key] == hash_key) {
                ent = this.codeTable[key];
                continue;
            } else if (this.hashKeys[key] >= 0) {
                // Non-empty slot
                disp = hSize - key;             // secondary hash (after G. Knott)
                // With key 0 the step would equal hSize and the probe would never move.
                if (key == 0) disp = 1;
                do {
                    if ((key -= disp) < 0)
                        key += hSize;

                    if (this.hashKeys[key] == hash_key) {
                        ent = this.codeTable[key];
                        continue outer_loop;
                    }

                } while (this.hashKeys[key] >= 0);
            }

            // No match: emit the longest known prefix and start a new string with this pixel.
            output(ent, stream);             // output old code
            ent = fcode;                    // code -> old var
            // New codes are registered only below 4096; after that the table is reset and a clear
            // code sent.
            if (this.freeEntry < this.maxCodeLimit) {
                // code -> hashtable
                this.codeTable[key] = this.freeEntry++;
                this.hashKeys[key] = hash_key;
            } else {
                finish(stream);
            }

        }
        // Put out the final code.
        output(ent, stream);
        // The end code also makes output pad and flush the last partial byte and packet.
        output(endCode, stream);
    }


    /**
     * Encodes and writes pixel data to given outputstream
     *
     * @param outputStream OutputStream to write data
     * @throws IOException if writing failes or OutputStream is not open
     */

    void start(OutputStream outputStream) throws IOException {

        // write "initial code size" byte
        outputStream.write(minCodeSize);

        // encode and write pixel data
        this.remaining = this.width * this.height;
        this.inputPos = 0;
        // The LZW width starts one bit above minCodeSize so the clear and end codes fit.
        encode(minCodeSize + 1, outputStream);

        // write block terminator
        outputStream.write(0);
    }

    // Flush the packet to the stream, and reset the accumulator
    void flushBuffer(OutputStream stream) throws IOException {
        if (accumCount > 0) {
            // Length byte first, as each GIF data sub-block requires.
            stream.write(accumCount);
            stream.write(accum, 0, accumCount);
            accumCount = 0;
        }
    }

    final int maxValue(int bits) {
        return (1 << bits) - 1;
    }

    private int nextPixel() {

        if (remaining == 0) {
            return -1;
        }
        --remaining;
        byte pix = pixels[inputPos++];

        // Masking turns the signed byte into 0..255, leaving -1 free to mean end of input.
        return pix & 0xff;
    }

    void output(int code, OutputStream stream) throws IOException {
        // Drops stale bits above bitCount left over from the right shifts.
        this.curAccum &= masks[this.bitCount];

        if (this.bitCount > 0)
            this.curAccum |= (code << this.bitCount);
        else
            this.curAccum = code;

        this.bitCount += this.nBits;

        while (this.bitCount >= 8) {
            addByte((byte) (this.curAccum & 0xff), stream);
            this.curAccum >>= 8;
            this.bitCount -= 8;
        }

        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.
        if (this.freeEntry > this.maxCode || this.clearFlag) {
            if (this.clearFlag) {
                this.maxCode = maxValue(this.nBits = this.initCodeSize);
                this.clearFlag = false;
            } else {
                ++this.nBits;
                if (this.nBits == this.maxBits)
                    this.maxCode = this.maxCodeLimit;
                else
                    this.maxCode = maxValue(this.nBits);
            }
        }

        if (code == this.endCode) {
            // At EOF, write the rest of the buffer.
            while (this.bitCount > 0) {
                addByte((byte) (this.curAccum & 0xff), stream);
                this.curAccum >>= 8;
                this.bitCount -= 8;
            }

            flushBuffer(stream);
        }
    }
}
