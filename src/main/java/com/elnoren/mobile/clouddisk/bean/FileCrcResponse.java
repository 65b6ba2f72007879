package com.elnoren.mobile.clouddisk.bean;

/**
 * The cloud disk's answer to a CRC check: whether it already holds that content, and the content's CRC.
 */
public class FileCrcResponse {
    public boolean exist;
    public Data data;

    public static class Data {
        public String crc;

        public String getCrc() {
            return crc;
        }
    }

    public boolean isExist() {
        return exist;
    }

    public Data getData() {
        return data;
    }
}
