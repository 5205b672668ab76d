package com.obmemex.mobile.hktsmartline.util;

/**
 * IMA ADPCM block codec with 4-bit samples. Each block starts with one 4-byte header per channel.
 * The channel data follows, interleaved in 4-byte groups of eight nibbles. The only state is the
 * two static tables.
 */
class ImaAdpcm {

    /**
     * Highest valid step index; stepSizeTable has 89 entries, indices 0 to 88.
     */
    static private final int ISSTMAX = 88;

    static private final int stepSizeTable[] = new int[]{7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173,
            190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428,
            4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    /*****************************************************************************
     * This table is used to find the new state based on what the old state and
     * the 4-bit sample are.
     ****************************************************************************/
    static private int stateAdjustTable[][] = new int[ISSTMAX + 1][8];

    /* initialize state adjust table */
    static {
        int isstIdx;
        int idx;
        int isst;
        for (isstIdx = 0; isstIdx <= ISSTMAX; isstIdx++) {
            // Only the 3-bit magnitude indexes this table; the sign bit never changes the step.
            for (idx = 0; idx < 8; idx++) {
                // Every transition is clamped to 0..88 here, so the coding loops need no bounds
                // checks. For example, index 87 with nibble 7 gives 87+8, which is stored as 88.
                isst = isstIdx + adjustState(idx);
                if (isst < 0)
                    isst = 0;
                else if (isst > ISSTMAX)
                    isst = ISSTMAX;
                stateAdjustTable[isstIdx][idx] = isst;
            }
        }
    }

    /***************************************************************************
     * Decode one channel of ADPCM
     * 
     * Block header (4*nchannels bytes) [0:1] first-predictor, little-endian,
     * signed [2] index [3] 0x00
     * 
     * Block data some multiple of 4*nchannels bytes; the decoder ignores bytes
     * beyond what it needs to produce maxsamples samples. Output samples are
     * written starting at offset, stride entries apart.
     **************************************************************************/
    private void decode(
            int ichan,
            int nchannels,
            byte blockin[],
            int dstbuf[],
            int offset,
            int maxsamples,
            int stride) {
        int i;
        byte v;
        int b;
        int intv;
        // The first predictor is also output sample 0, so maxsamples counts it. This sample is
        // written even when maxsamples is 0 or 1.
        int povr = ((int) blockin[ichan * 4 + 0] & 255) +
                (((int) blockin[ichan * 4 + 1] & 255) << 8);

        if ((povr & 0x8000) != 0)
            povr -= 0x10000; /* sign extend */
        int indexv = (int) blockin[ichan * 4 + 2] & 255;
        // An out-of-range index byte restarts at step 0 rather than reading past stepSizeTable.
        if (indexv > ISSTMAX)
            indexv = 0;

        // Data starts after all nchannels headers, and channel ichan's first group sits ichan*4
        // bytes further in. Channel 1 of 2 starts at byte 12.
        int inOffset = ichan * 4 + ((nchannels - 1) * 4) + 4; /* input pointer */
        int idx = offset; /* output pointer */
        v = 0;
        // dstbuf needs offset + (maxsamples-1)*stride + 1 entries.
        dstbuf[idx] = povr; /* emit the predictor sample */
        idx += stride;
        for (i = 1; i < maxsamples; i++) {
            // Sample 1 uses the low nibble and sample 2 the high nibble of the same byte. The byte
            // pointer advances only after the high nibble.
            if ((i & 1) != 0) /* odd samples, use lower nybble */
            {
                v = blockin[inOffset];
                b = (v & 15);
            } else /* else use upper nybble */
            {
                v = blockin[inOffset++];
                b = (v & 240) >> 4;
                // After eight nibbles (one 4-byte group), skip the other channels' groups; the
                // encoder uses the same layout.
                if ((i & 7) == 0) /* skip forward to next channel's data */
                    inOffset += ((nchannels - 1) * 4);
            }
            // The step comes from the old index; the index is updated only after the step is read.
            intv = stepSizeTable[indexv]; /* sig algorithm to decode one
                                             sample */
            int ll = b & 7;
            indexv = stateAdjustTable[indexv][ll];
            int dv = 0;
            if ((ll & 4) != 0)
                dv += intv;
            intv >>= 1;
            if ((ll & 2) != 0)
                dv += intv;
            intv >>= 1;
            if ((ll & 1) != 0)
                dv += intv;
            intv >>= 1;
            // dv is about step*(magnitude+0.5)/4 with truncating shifts. Step 16 with magnitude 5
            // gives 16+4+2 = 22.
            dv += intv; /* this is the difference to add or subtract */

            if (ll != b) /* sign bit set: subtract the difference */
            {
                povr -= dv;
                // Clamping keeps output in 16-bit range, which the 2-byte writers in ImaAdpcm2Pcm
                // rely on.
                if (povr < -32768)
                    povr = -32768;
            } else {
                povr += dv;
                if (povr > 32767)
                    povr = 32767;
            }

            dstbuf[idx] = povr;
            idx += stride;
        }
    }

    /***************************************************************************
     * Decode a block with 1 or more channels. The decoding of all channels
     * (these channels always interleave in blocks of N*4 bytes) is as a vector
     * operation.  The output data is interleaved.
     **************************************************************************/
    public void decodeBlock(
            int nchannels,
            byte blockin[],
            int dstbuf[],
            int maxsamples) {
        // Output is interleaved: sample k of channel c lands at k*nchannels+c, so dstbuf needs
        // nchannels*maxsamples entries.
        int ichannel;
        for (ichannel = 0; ichannel < nchannels; ichannel++)
            decode(ichannel, nchannels, blockin, dstbuf, ichannel, maxsamples, nchannels);
    }

    /***************************************************************************
     * Decode a block with 1 or more channels. The decoding of all channels
     * (these channels always interleave in blocks of N*4 bytes) is as a vector
     * operation.  The output data is not interleaved.
     **************************************************************************/
    public void decodeBlocks(
            int nchannels,
            byte blockin[],
            int dstbuf[][],
            int maxsamples) {
        int ichannel;
        // dstbuf[c] needs maxsamples entries for each channel c.
        for (ichannel = 0; ichannel < nchannels; ichannel++) {
            decode(
                    ichannel,
                    nchannels,
                    blockin,
                    dstbuf[ichannel],
                    0,
                    maxsamples,
                    1);
        }
    }

    /***************************************************************************
     * Encode one channel of ADPCM.
     * 
     *   dstbuf == null -->  no output, merely return approx rms error.
     **************************************************************************/
    private int encode(
            int ichan,
            int nchan,
            int povr,
            int srcbuf[],
            int ndat,
            int ireat[],
            int oreat,
            byte dstbuf[]) {
        // povr becomes sample 0 and goes into the header, not into a nibble. ireat[oreat] supplies
        // the start index and receives the index after the last sample, even when dstbuf is null.
        int i, j, intv, dif, dv, predmax;
        double rmserr, err;
        int b, odx;
        // srcbuf is interleaved, so this channel's samples sit at ichan, ichan+nchan, and so on,
        // below ndat*nchan.
        int shmax = ndat * nchan;
        dif = srcbuf[ichan] - povr;
        predmax = povr;
        // The header sample's own error counts toward the total.
        err = (double) ((dif) * (dif));

        if (dstbuf != null) /* if output is desired, must have initial predval
                             * and index */
        {
            j = (ichan) * 4; /* init write index */
            dstbuf[j++] = (byte) povr; /*
                                         * init predictor for this channel, low
                                         * byte only
                                         */
            dstbuf[j++] = (byte) (povr >> 8); /*
                                                 * init predictor for this
                                                 * channel, high byte only
                                                 */
            dstbuf[j++] = (byte) (ireat[oreat]); /* init index for this channel */
            dstbuf[j++] = (byte) (0); /* always put zero here */
            // Coded data starts after all channel headers, as in decode.
            odx = j + ((nchan - 1) * 4);
        } else
            odx = 0;
        j = 0; /* nibble counter within this channel's 4-byte group */

        int index = ireat[oreat];
        for (i = ichan + nchan; i < shmax; i += nchan) {
            dif = srcbuf[i] - predmax;
            intv = stepSizeTable[index];
            // The magnitude is quantised as |dif|*4/step, capped at 7. With step 16, dif 10 gives
            // 40/16 = 2 and dif 30 gives 7.
            b = (Math.abs(dif) << 2) / intv;
            if (b > 7)
                b = 7;
            // The index moves on the 3-bit magnitude before the sign is ORed in, because the table
            // has only eight columns.
            index = stateAdjustTable[index][b];
            if (dstbuf != null) {
                if (dif < 0)
                    b |= 8; // (dif < 0) means to subract b
                // Even j overwrites the low nibble; odd j ORs in the high nibble and moves to the
                // next byte. This matches decode's odd/even sample order.
                if ((j & 1) != 0) {
                    // odd j, so add to the byte already loaded
                    dstbuf[odx++] |= (b << 4);
                    if ((j & 7) == 7) // go to next channel's reserved area
                        odx += ((nchan - 1) * 4);
                } else
                    dstbuf[odx] = (byte) b; // even j, store in the low nibble

                j++;
                j &= 7; // this is a mod 8
            }
            // The prediction is rebuilt from the coded nibble, as the decoder does, so it never
            // drifts from what a decoder reconstructs.
            dv = 0;
            if ((b & 4) != 0)
                dv += intv;
            intv >>= 1;
            if ((b & 2) != 0)
                dv += intv;
            intv >>= 1;
            if ((b & 1) != 0)
                dv += intv;
            intv >>= 1;
            dv += intv;
            if (dif < 0) {
                predmax -= dv;
                if (predmax < -32768)
                    predmax = -32768;
            } else {
                predmax += dv;
                if (predmax > 32767)
                    predmax = 32767;
            }
            err += (double) ((srcbuf[i] - predmax) * (srcbuf[i] - predmax));
        }

        // The mean over ndat includes the header sample.
        rmserr = err / ndat;

        ireat[oreat] = index;
        return (int) Math.sqrt(rmserr);
    }

    /***************************************************************************
     * encode a single ADPCM channel with error minimization over the block
     **************************************************************************/
    private void encodeChannel(
            int ichan,
            int nch,
            int srcbuf[],
            int nsam,
            int ir[],
            int nr,
            byte dstbuf[],
            int range) {
        // encode writes its final index back, so trial runs use this one-slot array and leave
        // ir[nr] untouched.
        int[] testindex = new int[1];
        int startindex = ir[nr];

        // With range <= 0 there is no search, and the block is coded with ir[nr] as given.
        if (range > 0) {
            testindex[0] = startindex;
            int mindelta = encode(ichan, nch, srcbuf[ichan], srcbuf, nsam, testindex, 0, null);
            int minindex = startindex - range;
            if (minindex < 0)
                minindex = 0;
            int maxindex = startindex + range;
            if (maxindex > ISSTMAX)
                maxindex = ISSTMAX;
            int down = startindex;
            int up = startindex;
            int bestindex = startindex;
            int upward = 0;
            // probe alternately below and above the start index; every
            // improvement re-centres the search range on the new best index
            while (down > minindex || up < maxindex) {
                // down only falls and up only rises, both bounded by 0 and ISSTMAX, so the loop
                // ends.
                if (upward == 0 && down > minindex) {
                    down--;
                    testindex[0] = down;
                    int delta = encode(ichan, nch, srcbuf[ichan], srcbuf, nsam, testindex, 0, null);
                    // Only a strictly smaller error moves the best index, so ties keep the index
                    // found first.
                    if (delta < mindelta) {
                        minindex = down - range;
                        if (minindex < 0)
                            minindex = 0;
                        maxindex = down + range;
                        if (maxindex > ISSTMAX)
                            maxindex = ISSTMAX;
                        mindelta = delta;
                        bestindex = down;
                    }
                }
                if (upward != 0 && up < maxindex) {
                    up++;
                    testindex[0] = up;
                    int delta = encode(ichan, nch, srcbuf[ichan], srcbuf, nsam, testindex, 0, null);
                    if (delta < mindelta) {
                        minindex = up - range;
                        if (minindex < 0)
                            minindex = 0;
                        maxindex = up + range;
                        if (maxindex > ISSTMAX)
                            maxindex = ISSTMAX;
                        mindelta = delta;
                        bestindex = up;
                    }
                }
                upward ^= 1;
            }
            ir[nr] = bestindex;
        }

        // The final pass writes the block and leaves in ir[nr] the index after its last sample,
        // ready for the next block.
        encode(ichan, nch, srcbuf[ichan], srcbuf, nsam, ir, nr, dstbuf);
    }

    /***************************************************************************
     * encode selected channels of block, where src has channels interleaved
     **************************************************************************/
    public void encodeBlock(
            int nch,
            int srcbuf[],
            int nsam,
            int ir[],
            byte dstbuf[],
            int range) {
        int ix;

        // ir holds one step index per channel; each is read as the starting index and updated in
        // place.
        for (ix = 0; ix < nch; ix++)
            encodeChannel(ix, nch, srcbuf, nsam, ir, ix, dstbuf, range);
    }

    /***************************************************************************
     * # of samples/channel represented in given number of bytes
     **************************************************************************/
    public int getSamplesIn(
            int bytes,
            int nchannels,
            int blocksz,
            int spb) {
        // For one channel, 256-byte blocks and 505 samples per block, 1000 bytes give 3*505 =
        // 1515. The 232-byte tail adds 1 + (228/4)*8 = 457, for 1972 in all.
        int n = 0;

        // With spb 0, blocksz is ignored and all bytes count as one partial block.
        if (spb != 0) {
            n += (bytes / blocksz) * spb;
            bytes = (bytes % blocksz);
        }
        int predsblocksz = nchannels * 4;

        if (bytes >= predsblocksz) {
            // The header yields one sample and each later 4*nchannels group eight more. A tail
            // shorter than one header yields none.
            int m = 1 + ((bytes - predsblocksz) / predsblocksz) * 8;
            if (spb != 0)
                if (m > spb)
                    m = spb;
            n += m;
        }
        return n;
    }

    /***************************************************************************
     * # of bytes in block
     **************************************************************************/
    public int getBytesPerBlock(
            int nchannels,
            int spb) {
        // A block is one header group plus ceil((spb-1)/8) data groups. 505 samples give (519/8)*4
        // = 256 bytes per channel.
        return ((spb + 14) / 8) * 4 * nchannels;
    }

    /***************************************************************************
     * adjust compression algorithm state
     **************************************************************************/
    private static int adjustState(int nibble) {
        return (nibble < 4) ? -1 : ((nibble * 2) - 6);
    }
}
