/*
 * Loads two typefaces from the app's font assets and caches them in static fields, so the first
 * instance to ask fixes the value that every later instance gets. The context is used only to
 * reach the assets and the current locale.
 */
package com.quasafen.earwornsnoring.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 字体管理类
 */
public class TypefaceUtil {

    private static Typeface chinese;
    private static Typeface english;
    private Context context;

    public TypefaceUtil(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * 获取中文字体
     */
    public Typeface getChinese() {
        // The asset is picked once. If the language at the first call does not end with "zh", the
        // English font file is cached here as well, and a later locale change does not reload it.
        if (chinese == null) {
            // 当手机为中文显示项目中的字体，否则显示英文字体
            if (isZh()) {
                chinese = Typeface.createFromAsset(context.getAssets(),
                        "fonts/chinese.ttf");
            } else {
                chinese = Typeface.createFromAsset(context.getAssets(),
                        "fonts/english.ttf");
            }
        }
        return chinese;
    }

    /**
     * 判断是否为中文环境
     */
    private boolean isZh() {
        return context.getResources().getConfiguration().locale.getLanguage()
                .endsWith("zh");
    }


    /**
     * 获取英文字体
     */
    public Typeface getEnglish() {
        if (english == null) {
            english = Typeface.createFromAsset(context.getAssets(),
                    "fonts/english.ttf");
        }
        return english;
    }
}
