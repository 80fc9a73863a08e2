/*
 * Keeps the selected app theme in a static field and saves it to theme.xml in the app's private
 * files as one theme element whose themeID attribute holds the style resource id. SetTheme loads
 * that file and applies the theme to an activity; ChangeTheme saves a new id, closes the current
 * activity and starts MainActivity. GetThemeColor maps the current theme to an accent color. All
 * of them share currentTheme and the config file name.
 */
package org.cl.sql;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.StyleRes;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeChange {
    private static final int defaultTheme = R.style.GreenTheme;
    //默认主题
    public static int currentTheme = defaultTheme;
    //配置文件不需要路径
    public static String config = "theme.xml";

    /**
     * Themes not listed, including unknown saved ids, fall back to the dark green used by
     * GreenTheme.
     */
    public static int GetThemeColor(Activity context) {
        int result;
        switch (currentTheme) {
            case R.style.GreenTheme:
                result = context.getColor(android.R.color.holo_green_dark);
                break;
            case R.style.BlueTheme:
                result = context.getColor(R.color.colorPrimary);
                break;
            case R.style.GrayTheme:
                result = context.getColor(R.color.colorGray);
                break;
            case R.style.PinkTheme:
                result = context.getColor(R.color.colorPink);
                break;
            default:
                result = context.getColor(android.R.color.holo_green_dark);
                break;
        }
        return result;
    }

    public static void ChangeTheme(Activity context, @StyleRes int id) {
        currentTheme = id;
        SaveData(context, id);
        // The running activity keeps its old theme, so it is finished and a new MainActivity
        // instance is started in its place.
        context.finish();
        context.startActivity(new Intent(context, MainActivity.class));
    }

    //加载配置数据并应用主题
    public static void SetTheme(Activity context) {
        LoadThemeData(context);
        // setTheme only affects views inflated after it, so this has to run before the activity
        // builds its content.
        context.setTheme(currentTheme);
    }

    //加载配置数据
    private static void LoadThemeData(Activity context) {
        try {
            FileInputStream in =
                    context.openFileInput(config);
            //解析XML
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(in, "UTF-8");
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                // Document and text events have no name and are skipped; each named start tag is
                // read for themeID, so a later tag overrides an earlier one.
                if (nodeName != null)
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            //只在开始节点找
                            String valueStr =
                                    xmlPullParser.getAttributeValue(null, "themeID");
                            // A missing or non-numeric themeID throws here; the general catch then
                            // rewrites the file with the default theme while currentTheme keeps
                            // its previous value.
                            currentTheme = new Integer(valueStr);
                            break;
                    }
                event = xmlPullParser.next();
            }
            in.close();
        } catch (FileNotFoundException e) {
            // No file yet: a default file is written, MODE_APPEND creating it since none exists,
            // and the default theme is used even if that write fails.
            FileOutputStream out;
            try {
                out = context.openFileOutput(config,
                        Context.MODE_APPEND);
                String xmlContent =
                        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                                "<theme themeID=\"" + String.valueOf(defaultTheme) + "\"></theme>";
                byte[] bytes = xmlContent.getBytes();
                out.write(bytes);
                out.close();
            } catch (Exception e2) {
                Toast.makeText(context, e2.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
            //使用默认设置
            currentTheme = defaultTheme;
        } catch (Exception e) {
            //保存默认设置
            SaveData(context, defaultTheme);
        }
    }

    /**
     * MODE_PRIVATE replaces earlier content, so the file holds one theme element; write errors are
     * shown as a toast and otherwise ignored.
     */
    private static void SaveData(Activity context, int theme) {
        FileOutputStream out;
        try {
            out = context.openFileOutput(config,
                    Context.MODE_PRIVATE);
            //定制配置XML文档
            String xmlContent =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                            "<theme themeID=\"" + String.valueOf(theme) + "\"></theme>";
            byte[] bytes = xmlContent.getBytes();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
