package com.tortelix.ad.util;

import android.support.v4.content.FileProvider;

/**
 * 安装包的 FileProvider，authority 为 包名 + ".fileprovider"
 */
public class YFileProvider extends FileProvider {
}
