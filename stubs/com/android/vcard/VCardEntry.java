/*
 * Stand-in for com.android.vcard.VCardEntry of the AOSP vCard library, which no registry here
 * serves: one contact read from a vCard (N, FN, NICKNAME, TEL, EMAIL, ADR, ORG, TITLE, NOTE, URL;
 * other properties are not kept) and the ContactsContract rows that insert it: one raw contact
 * of the entry's account and one data row per item.
 */
package com.android.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VCardEntry {

    private final Account account;
    private String formattedName;
    private List<String> name;
    private String company;
    private String department;
    private String title;
    /** One ContentProviderOperation.Builder per data row except the name and organization rows. */
    private final List<ContentProviderOperation.Builder> dataRows = new ArrayList<>();

    public VCardEntry(int vcardType, Account account) {
        // The vcardType argument is ignored in this stub, whereas the AOSP VCardEntry keeps it and
        // uses it, for instance for name ordering.
        this.account = account;
    }

    private static String part(List<String> parts, int index) {
        return index < parts.size() && parts.get(index).length() > 0 ? parts.get(index) : null;
    }

    private static ContentProviderOperation.Builder dataRow(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }

    private static int phoneType(Set<String> types) {
        boolean fax = types.contains("FAX");
        if (types.contains("CELL")) {
            return Phone.TYPE_MOBILE;
        } else if (types.contains("PAGER")) {
            return Phone.TYPE_PAGER;
        } else if (types.contains("WORK")) {
            return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
        } else if (types.contains("HOME") || fax) {
            return fax ? Phone.TYPE_FAX_HOME : Phone.TYPE_HOME;
        } else if (types.contains("MAIN")) {
            return Phone.TYPE_MAIN;
        }
        return Phone.TYPE_OTHER;
    }

    /** HOME, WORK or other; the three types have the same values in Email and StructuredPostal. */
    private static int homeWorkOtherType(Set<String> types) {
        if (types.contains("HOME")) {
            return Email.TYPE_HOME;
        } else if (types.contains("WORK")) {
            return Email.TYPE_WORK;
        }
        return Email.TYPE_OTHER;
    }

    void addProperty(VCardProperty property) {
        String value = property.getRawValue().trim();
        List<String> parts = property.getValueList();
        Set<String> types = property.getParameters("TYPE");
        switch (property.getName()) {
            case "FN":
                formattedName = value;
                break;
            case "N":
                name = parts;
                break;
            case "NICKNAME":
                dataRows.add(dataRow(Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, value));
                break;
            case "TEL":
                dataRows.add(dataRow(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, value).withValue(Phone.TYPE, phoneType(types)));
                break;
            case "EMAIL":
                dataRows.add(dataRow(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, value).withValue(Email.TYPE, homeWorkOtherType(types)));
                break;
            case "ADR":
                // post office box; extended address; street; locality; region; postal code; country
                dataRows.add(dataRow(StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(StructuredPostal.POBOX, part(parts, 0))
                        .withValue(StructuredPostal.STREET, part(parts, 2))
                        .withValue(StructuredPostal.CITY, part(parts, 3))
                        .withValue(StructuredPostal.REGION, part(parts, 4))
                        .withValue(StructuredPostal.POSTCODE, part(parts, 5))
                        .withValue(StructuredPostal.COUNTRY, part(parts, 6))
                        .withValue(StructuredPostal.TYPE, homeWorkOtherType(types)));
                break;
            case "ORG":
                company = part(parts, 0);
                department = part(parts, 1);
                break;
            case "TITLE":
                title = value;
                break;
            case "NOTE":
                dataRows.add(dataRow(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, property.getRawValue()));
                break;
            case "URL":
                dataRows.add(dataRow(Website.CONTENT_ITEM_TYPE).withValue(Website.URL, value).withValue(Website.TYPE, Website.TYPE_OTHER));
                break;
            // Any other property, such as PHOTO, BDAY or IMPP, is dropped in this stub, whereas
            // the AOSP class keeps them.
            default:
                break;
        }
    }

    /**
     * The operations that insert this contact: the raw contact first, then its data rows, which
     * refer back to it. Empty when the vCard held nothing this entry keeps.
     */
    ArrayList<ContentProviderOperation> constructInsertOperations() {
        // This stub method takes no arguments and builds a fresh list, unlike the AOSP method,
        // which takes a ContentResolver and an operation list and appends to that list.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        List<ContentProviderOperation.Builder> rows = new ArrayList<>();
        if ((formattedName != null && formattedName.length() > 0) || name != null) {
            List<String> n = name != null ? name : new ArrayList<String>();
            rows.add(dataRow(StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, formattedName != null && formattedName.length() > 0 ? formattedName : null)
                    .withValue(StructuredName.FAMILY_NAME, part(n, 0))
                    .withValue(StructuredName.GIVEN_NAME, part(n, 1))
                    .withValue(StructuredName.MIDDLE_NAME, part(n, 2))
                    .withValue(StructuredName.PREFIX, part(n, 3))
                    .withValue(StructuredName.SUFFIX, part(n, 4)));
        }
        if (company != null || department != null || title != null) {
            rows.add(dataRow(Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, company)
                    .withValue(Organization.DEPARTMENT, department)
                    .withValue(Organization.TITLE, title)
                    .withValue(Organization.TYPE, Organization.TYPE_WORK));
        }
        rows.addAll(dataRows);
        if (rows.isEmpty()) {
            return operations;
        }
        operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, account != null ? account.type : null)
                .withValue(RawContacts.ACCOUNT_NAME, account != null ? account.name : null)
                .build());
        for (ContentProviderOperation.Builder row : rows) {
            operations.add(row.build());
        }
        return operations;
    }
}
