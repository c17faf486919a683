package org.sytavik.wbpalmstar.plugin.uexdragsort;

/**
 * Turns plugin path schemes into paths relative to the app assets.
 */
public class AssetPath {

    public final static String F_FILE_SCHEMA="file://";
    public final static String F_ASSET_PATH="file:///android_asset/";
    public final static String F_APP_AUDIO="audio/";
    public final static String F_APP_VIDEO="video/";
    public final static String F_APP_PHOTO="photo/";
    public final static String F_APP_MYSPACE="myspace/";
    public final static String F_SBOX_SCHEMA = "box://";
    public final static String F_RES_PATH = "file:///res/";
    public final static String F_SDCARD_PATH = "file:///sdcard/";
    public final static String F_DATA_PATH = "file:///data/";
    public final static String F_RES_ROOT_PATH = "file:///res/widget/";
    public final static String F_RAW_PATH = "raw/";
    public final static String F_APP_PATH="widgetone/apps/";
    public final static String F_APP_SCHEMA="wgt://";
    public final static String F_WIDGET_PATH="widgetone/widgets/";
    public final static String F_WIDGET_APP_PATH="widgetone/widgetapp/";
    public final static String F_WIDGET_SCHEMA = "wgts://";
    public final static String F_BASE_WGT_PATH = "widgetone/";
    public final static String F_HTTP_PATH = "http://";
    public final static String F_RTSP_PATH = "rtsp://";
    public final static String F_Widget_RES_SCHEMA = "res://";
    public final static String F_Widget_RES_WGTRES = "wgtRes://";
    public final static String F_Widget_RES_path = "widget/wgtRes/";

    public static String getAbsPath(String path){
        // Null and empty paths give null, so callers must check the result before opening anything
        // with it.
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.startsWith(F_Widget_RES_WGTRES)) {
            path = F_Widget_RES_path + path.substring(F_Widget_RES_WGTRES.length());
        }else if (path.startsWith(F_FILE_SCHEMA)) {
            path = path.substring(F_FILE_SCHEMA.length());
        }else if (path.startsWith(F_Widget_RES_SCHEMA)) {
            path = F_Widget_RES_path + path.substring(F_Widget_RES_SCHEMA.length());
        }
        return path;
    }
}
