/*
 * Stores the login token, role and user info in the private preferences file named base64. Each
 * save serializes the value with Java object serialization, Base64-encodes the bytes and commits
 * them under its key. Each read reverses those steps and returns null when the key is missing or
 * decoding fails. clearToken empties the whole file, so role and user info go along with the
 * token. A read works only on what its matching save wrote, because the reader casts to String or
 * UserInfoBean.
 */
package com.evvazo.longzhidui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.evvazo.longzhidui.bean.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public class SharedPreferencesUtil {


    /**
     * These are the keys inside the base64 file; USER_INFO holds the serialized UserInfoBean.
     */
    private final static String USER_INFO = "save_YRS";
    private final static String TOKEN = "token";
    private final static String ROLE = "role";
    private final static String RONGTOKEN = "rongtoken";

    /**
     * 保存Token
     */
    public static boolean saveToken(Context mContext, String token) {
        boolean boole = false;
        // Every method in this class uses this same file name; MODE_PRIVATE restricts the file to
        // this app.
        SharedPreferences preferences = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);

        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // 创建对象输出流，并封装字节流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(token);
            // 将字节流编码成base64的字符窜
            String productBase64 = new String(Base64.encodeBase64(baos
                    .toByteArray()));
            Editor editor = preferences.edit();
            editor.putString(TOKEN, productBase64);

            // commit writes synchronously and reports success, and that result is what the method
            // returns. A serialization exception skips this line, so the method returns false.
            boole = editor.commit();
            if (boole) {
                Log.e("fail", "----save success----");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boole;
    }

    /**
     * 读取Token
     */
    public static String readToken(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);
        String token = null;
        if (preferences != null) {
            // A missing key yields the empty default, which skips decoding entirely and leaves
            // token null.
            String productBase64 = preferences.getString(TOKEN, "");
            // 读取字节
            if (!TextUtils.isEmpty(productBase64)) {
                byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
                if (base64 != null && base64.length > 0) {
                    // 封装到字节流
                    ByteArrayInputStream bais = new ByteArrayInputStream(base64);
                    try {
                        // 再次封装
                        ObjectInputStream bis = new ObjectInputStream(bais);
                        // The cast matches saveToken's writeObject(String). Any other stored type
                        // throws ClassCastException, which is caught below, so the method returns
                        // null.
                        token = (String) bis.readObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return token;

    }

    /**
     * 保存Role
     */
    public static boolean saveRole(Context mContext, String role) {
        // Follows the same steps as saveToken, stored under the ROLE key.
        boolean boole = false;
        SharedPreferences preferences = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);

        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // 创建对象输出流，并封装字节流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(role);
            // 将字节流编码成base64的字符窜
            String productBase64 = new String(Base64.encodeBase64(baos
                    .toByteArray()));
            Editor editor = preferences.edit();
            editor.putString(ROLE, productBase64);

            boole = editor.commit();
            if (boole) {
                Log.e("fail", "----save success----");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boole;
    }

    /**
     * 读取Role
     */
    public static String readRole(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);
        String role = null;
        if (preferences != null) {
            String productBase64 = preferences.getString(ROLE, "");
            // 读取字节
            if (!TextUtils.isEmpty(productBase64)) {
                byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
                if (base64 != null && base64.length > 0) {
                    // 封装到字节流
                    ByteArrayInputStream bais = new ByteArrayInputStream(base64);
                    try {
                        // 再次封装
                        ObjectInputStream bis = new ObjectInputStream(bais);
                        // The cast matches the String that saveRole wrote. A mismatch or a corrupt
                        // stream is caught, and role stays null.
                        role = (String) bis.readObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return role;

    }

    /**
     * Clears every key in the file, not only TOKEN. Afterwards readToken, readRole and
     * readUserInfoBean all return null.
     */
    public static void clearToken(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);
        if (preferences != null) {
            preferences.edit().clear().commit();
        }
    }


    /**
     * 保存UserInfoBean
     */
    public static boolean saveUserInfo(Context mContext, UserInfoBean userInfoBean) {

        boolean boole = false;
        // writeObject needs UserInfoBean to be Serializable; otherwise NotSerializableException is
        // caught and the method returns false.
        SharedPreferences preferences = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);

        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // 创建对象输出流，并封装字节流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(userInfoBean);
            // 将字节流编码成base64的字符窜
            String productBase64 = new String(Base64.encodeBase64(baos
                    .toByteArray()));
            Editor editor = preferences.edit();
            editor.putString(USER_INFO, productBase64);

            // Unlike saveToken and saveRole, this method logs nothing when the commit succeeds.
            boole = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return boole;
    }

    /**
     * 读取UserInfoBean
     */
    public static UserInfoBean readUserInfoBean(Context mContext) {

        SharedPreferences preferences = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);
        UserInfoBean userInfoBean = null;

        // An empty string returns null at once. Any other value is decoded and read, and a failure
        // at either step is caught so the method returns null.
        String productBase64 = preferences.getString(USER_INFO, "");
        if (TextUtils.isEmpty(productBase64)){
            return null;
        }
        // 读取字节
        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
        // 封装到字节流
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        try {
            // 再次封装
            ObjectInputStream bis = new ObjectInputStream(bais);
            // 读取对象
            userInfoBean = (UserInfoBean) bis.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfoBean;
    }

}
