/*
 * Serializable carrier for one chunk of a file transfer: the frame bytes, their sequence number,
 * the file name and two sizes. Everything is set once in the constructor and only read afterwards.
 */
package com.belmebex.tradeanywhere.tradingapi;

import java.io.Serializable;

public final class FilePacket implements Serializable{

    private final int fileSize;
    private final int sequence;
    private final byte[] frame;
    private final String fileName;
    private final int originalSize ;

    public FilePacket(byte[] frame, int seq, int size , String fileName, int actualSize){
        this.frame = frame ;
        this.sequence = seq;
        this.fileSize = size;
        this.fileName = fileName;
        this.originalSize = actualSize;
    }

    public int getFileSize(){
        return fileSize;
    }

    public int getSequenceNumber(){
        return sequence;
    }

    /**
     * Computed from the frame array, so it can differ from fileSize and originalSize, which are
     * stored exactly as passed.
     */
    public int getFrameSize(){
        return frame.length;
    }

    public byte[] getFrame(){
        return frame;
    }

    public String getFileName(){
        return fileName;
    }

    public int getOriginalFileSize(){
        return originalSize;
    }

}
