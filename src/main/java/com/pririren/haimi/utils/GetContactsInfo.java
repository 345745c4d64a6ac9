/*
 * Reads contacts from the phone's contacts provider and from the SIM card's ADN providers into
 * LnContactsEntity lists, and can join numbers into a comma-separated string. Each getter appends
 * to a list held in a field that is never cleared, so a second call on the same instance returns
 * the earlier rows again plus the new ones. getAllContactsEntitys reads the SIM first and then the
 * phone book, skipping numbers already seen, and findPhoneString takes such a list and drops the
 * caller's own number.
 */
package com.pririren.haimi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.hyphenate.easeui.model.LnContactsEntity;

import java.util.ArrayList;
import java.util.List;

public class GetContactsInfo {

    /**
     * Columns requested for the SIM queries in getAllContactsEntitys; the loop there reads the
     * "name" and "number" columns by name.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

    /**
     * Reused holders: each loop iteration assigns a fresh entity before adding it to a list.
     */
    LnContactsEntity LnContactsEntity;
    LnContactsEntity SIMLnContactsEntity;
    List<LnContactsEntity> localList = new ArrayList<LnContactsEntity>();
    List<LnContactsEntity> SIMList = new ArrayList<LnContactsEntity>();
    List<LnContactsEntity> AllList = new ArrayList<LnContactsEntity>();
    Context context;
    public  GetContactsInfo(Context context) {
        this.context=context;
    }
    public List<LnContactsEntity> getLocalLnContactsEntitys() {
        ContentResolver cr = context.getContentResolver();
        // 取得电话本中开始一项的光标
        String[] projection=new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };
        // No selection, so every phone row is returned; a contact with two numbers gives two
        // entries.
        Cursor cur= cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,projection, null,null, null);
        // 向下移动光标
        if (cur != null) {
            while (cur.moveToNext()) {

                // 取得联系人名字
                LnContactsEntity = new LnContactsEntity();

                LnContactsEntity.setPhone(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)));
                LnContactsEntity.setName(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                System.out.println("---------联系人电话--"+LnContactsEntity.getPhone()+" 姓名 "+LnContactsEntity.getName());
                localList.add(LnContactsEntity);
            }
            cur.close();
        }
        return localList;
    }

    public List<LnContactsEntity> getSIMLnContactsEntitys() {
        // 利用 TelephonyManager 实例来获取以下信息。
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(context.TELEPHONY_SERVICE);

        System.out.println("---------SIM--------");
        ContentResolver resolver = context.getContentResolver();
        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        // A null cursor returns SIMList as it stands, possibly holding rows from an earlier call.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return SIMList;
        }
        while (cursor.moveToNext()){
            SIMLnContactsEntity  = new LnContactsEntity();
            SIMLnContactsEntity.setName(cursor.getString(cursor.getColumnIndex("name")) );
            SIMLnContactsEntity.setPhone(cursor.getString(cursor.getColumnIndex("number")));
            SIMList.add(SIMLnContactsEntity);
        }
        cursor.close();
        return SIMList;
    }


    public List<LnContactsEntity> getAllContactsEntitys() {
        // Starts with a comma so that every stored number, the first included, sits between two
        // commas, e.g. ",138 0000,139,".
        String allphonestring=",";
        /*****************SIM****************************/
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://icc/adn");
        // 获取Sims卡联系人
        Cursor cursor=resolver.query(uri, PHONES_PROJECTION, null, null,null);
        // Falls back to the second SIM URI when the first gives no cursor or no rows.
        if (cursor == null || cursor.getCount() < 1) { //联系人获取失败尝试另一个接口获取联系人
            uri = Uri.parse("content://sim/adn");
            cursor = resolver.query(uri,PHONES_PROJECTION, null, null,
                    null);
        }
        // If both SIM queries fail or are empty, only phone-book contacts are collected.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Seen numbers are joined with commas into one string, and a new number is skipped
                // if that string already holds it between commas. SIM rows are read first, so a
                // number on both the SIM and the phone keeps its SIM name.
                if (allphonestring.contains(","+cursor.getString(cursor.getColumnIndex("number"))+",")){
                    continue;
                }
                allphonestring=allphonestring+cursor.getString(cursor.getColumnIndex("number"))+",";
                SIMLnContactsEntity = new LnContactsEntity();
                SIMLnContactsEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                // SIM numbers are stored with spaces removed, but the dedup key uses the raw
                // number, so "138 0000" and "1380000" count as different numbers.
                SIMLnContactsEntity.setPhone(cursor.getString(cursor.getColumnIndex("number")).replace(" ",""));
                AllList.add(SIMLnContactsEntity);
            }
            cursor.close();
        }




        /*****************手机****************************/
        ContentResolver cr = context.getContentResolver();
        // 取得电话本中开始一项的光标
        String[] projection=new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };
        Cursor cur= cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,projection, null,null, null);
        LLog.d("手机号字符串", "SIM卡");
        // 向下移动光标
        if (cur != null) {
            while (cur.moveToNext()) {
                // Same comma-delimited check as the SIM loop, against numbers from both sources.
                if (allphonestring.contains(","+cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1))+",")){
                    continue;
                }
                allphonestring=allphonestring+cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1))+",";

                // 取得联系人名字
                LnContactsEntity = new LnContactsEntity();

                LnContactsEntity.setPhone(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)));
                // Here spaces are stripped from the name, while the phone number is stored as
                // read.
                LnContactsEntity.setName(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).replace(" ",""));
                System.out.println("---------联系人电话--"+LnContactsEntity.getPhone()+" 姓名 "+LnContactsEntity.getName());
                AllList.add(LnContactsEntity);
            }
            cur.close();
        }else{
            // Logged only when the phone-book query returns no cursor.
            LLog.d("手机号字符串", "SIM卡获取失败");
        }
        return AllList;
    }

    /**
     * Joins every number in the list that differs from selfphone, comparing both with spaces
     * removed, into one comma-separated string. A null or empty list gives "".
     */
    public String findPhoneString(List<LnContactsEntity> localList,String selfphone){
        String phonestring="";
        LLog.d("自己的电话", selfphone);
        if(localList!=null&&localList.size()>0){
            for(int i=0;i<localList.size();i++){
                if (!selfphone.replace(" ", "").equals(localList.get(i).getPhone().replace(" ", ""))){
                    phonestring = phonestring+localList.get(i).getPhone()+",";
                }

            }
        }
        // Spaces are removed from the whole joined string, e.g. "138 1,139," becomes "1381,139,".
        phonestring=phonestring.replace(" ", "");
        // Drops the trailing comma, so "1381,139," becomes "1381,139".
        if(phonestring.length()>1){
            phonestring = phonestring.substring(0,phonestring.length()-1);
        }
        return phonestring;
    }
}
