package com.braderia.enums;

public enum enFile {
    INNER_DIR,  //程序内部文件路径
    OUTER_DIR,  //程序外部文件路径
    CR_FILE,    //文件：新建
    CR_DIR      //文件夹：新建
}
