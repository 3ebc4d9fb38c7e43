/*
 * Collects every phone number of the contact behind a picked contact URI. It first reads the
 * contact's ID, then queries the phone data table for rows with that contact ID and adds the
 * numbers in cursor order.
 */
package com.pridalia.imobpay.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * 通讯录: 取所选联系人的全部电话号码
 */
public class ContactHelper {

	public static ArrayList<String> getContactPhoneNo(Uri contactUri, Context context) {
		ArrayList<String> phones = new ArrayList<String>();
		Cursor contact = context.getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID }, null, null, null);
		// A null cursor gives an empty list rather than an error.
		if (contact == null) {
			return phones;
		}
		while (contact.moveToNext()) {
			Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contact.getString(0) }, null);
			// Each inner cursor is closed once its rows are read. A contact with no numbers adds
			// nothing.
			if (phone != null) {
				while (phone.moveToNext()) {
					phones.add(phone.getString(0));
				}
				phone.close();
			}
		}
		contact.close();
		return phones;
	}
}
