/*
 * Keeps the terminals and terminal groups in a local SQLite store so the screens can list, search
 * and tick them. Every public method runs one statement, reads any cursor into new bean objects
 * and closes both cursor and database before returning. Terminals are keyed by name and address
 * together, groups by name. Selection is the text "true" or "false" in is_select, which
 * resetTerminal, both updateTerminal methods and the check count and list queries rely on.
 */
package com.branevia.ipbroadcastitc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branevia.ipbroadcastitc.application.IpBroadcastApplication;
import com.branevia.ipbroadcastitc.beans.AllZoomListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Backed by the SQLite tables terminal (name, address, online flag and is_select, all stored as
 * text) and terminal_group (name and client list). Each method opens its own database handle.
 */
public class TerminalModelImpl implements ITerminalModel {

    /**
     * Taken from DBHelper.getInstance with the application context, not an activity context.
     */
    private DBHelper mHelper;

    public TerminalModelImpl() {
        mHelper = DBHelper.getInstance(IpBroadcastApplication.getContext());
    }

    @Override
    public void resetTerminal() {
        // A null where clause updates every row, so this clears the selection of all terminals but
        // leaves names, addresses and online flags alone.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_select", "false");
        db.update("terminal", values, null, null);
        db.close();
    }

    @Override
    public void insertTerminal(AllZoomPortListModel allZoomPortListModel) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Name and address go through arg so that later lookups with the same, possibly null,
        // values match the stored empty text.
        values.put("terminal_name", arg(allZoomPortListModel.getJs_endpoint_name()));
        values.put("terminal_ip", arg(allZoomPortListModel.getJs_endpoint_address()));
        // The online flag is stored as text and read back by readTerminals with getInt, which lets
        // SQLite turn the text into a number again.
        values.put("is_online", String.valueOf(allZoomPortListModel.getJs_endpoint_online()));
        // is_select is stored as given, without arg, so a null selection becomes SQL NULL, which
        // neither the "true" queries nor a reset to "false" before it would show as selected.
        values.put("is_select", allZoomPortListModel.getIsSelect());
        db.insert("terminal", null, values);
        db.close();
    }

    @Override
    public void deleteTerminal() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A null where clause removes every terminal row; terminal_group is left untouched.
        db.delete("terminal", null, null);
        db.close();
    }

    @Override
    public void updateTerminal(AllZoomPortListModel allZoomPortListModel) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the online flag and selection change. Name and address are the key: if no row has
        // them, nothing is updated and nothing is inserted.
        values.put("is_online", String.valueOf(allZoomPortListModel.getJs_endpoint_online()));
        values.put("is_select", allZoomPortListModel.getIsSelect());
        db.update("terminal", values, "terminal_name = ? and terminal_ip = ?",
                new String[]{arg(allZoomPortListModel.getJs_endpoint_name()), arg(allZoomPortListModel.getJs_endpoint_address())});
        db.close();
    }

    @Override
    public void updateTerminal(String terminalName, String portName, String isSelect) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_select", isSelect);
        // Matches on name and address together, as they were stored by insertTerminal.
        db.update("terminal", values, "terminal_name = ? and terminal_ip = ?", new String[]{arg(terminalName), arg(portName)});
        db.close();
    }

    @Override
    public List<AllZoomPortListModel> getTerminal(String termainlName) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // A substring match on name or address, so the search field finds a terminal by either.
        Cursor cursor = db.query("terminal", null, "terminal_name like ? or terminal_ip like ?",
                new String[]{"%" + arg(termainlName) + "%", "%" + arg(termainlName) + "%"}, null, null, null);
        List<AllZoomPortListModel> list = readTerminals(cursor);
        db.close();
        return list;
    }

    @Override
    public List<AllZoomPortListModel> getTerminal(String terminalName, String portName) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Exact match on both columns; more than one element comes back only if the same pair was
        // inserted more than once.
        Cursor cursor = db.query("terminal", null, "terminal_name = ? and terminal_ip = ?",
                new String[]{arg(terminalName), arg(portName)}, null, null, null);
        List<AllZoomPortListModel> list = readTerminals(cursor);
        db.close();
        return list;
    }

    @Override
    public List<AllZoomPortListModel> getAllTerminal() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query("terminal", null, null, null, null, null, null);
        List<AllZoomPortListModel> list = readTerminals(cursor);
        db.close();
        return list;
    }

    @Override
    public void insertTerminalGroup(AllZoomListModel allZoomListModel) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("terminal_group_name", arg(allZoomListModel.getJs_name()));
        values.put("client_list", arg(allZoomListModel.getJsn_client_list()));
        db.insert("terminal_group", null, values);
        db.close();
    }

    @Override
    public void deleteTerminalGroup() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("terminal_group", null, null);
        db.close();
    }

    @Override
    public void updateTerminalGroup(AllZoomListModel allZoomListModel) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Unlike insertTerminalGroup, the client list is put as given, so a null list is stored as
        // SQL NULL; the row is found by group name alone.
        values.put("client_list", allZoomListModel.getJsn_client_list());
        db.update("terminal_group", values, "terminal_group_name = ?", new String[]{arg(allZoomListModel.getJs_name())});
        db.close();
    }

    @Override
    public List<AllZoomListModel> getTerminalGroup() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query("terminal_group", null, null, null, null, null, null);
        List<AllZoomListModel> list = readGroups(cursor);
        db.close();
        return list;
    }

    @Override
    public List<AllZoomListModel> getTerminalGroup(String terminalName, String portName) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // The second argument is compared with the whole client_list text, not with one client
        // inside it, so only an identical list matches.
        Cursor cursor = db.query("terminal_group", null, "terminal_group_name = ? and client_list = ?",
                new String[]{arg(terminalName), arg(portName)}, null, null, null);
        List<AllZoomListModel> list = readGroups(cursor);
        db.close();
        return list;
    }

    @Override
    public int getTerminalCheckCount() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Only rows whose is_select is the text "true" count as selected.
        Cursor cursor = db.query("terminal", null, "is_select = ?", new String[]{"true"}, null, null, null);
        // The cursor is used only for its row count, then closed before the database.
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns the addresses of the selected terminals, not their names.
     */
    @Override
    public List<String> getTerminalCheckList() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query("terminal", new String[]{"terminal_ip"}, "is_select = ?", new String[]{"true"}, null, null, null);
        while (cursor.moveToNext()) {
            // Only the terminal_ip column was asked for, so index 0 is always the address.
            list.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Names and addresses are stored and matched as "" when missing, because SQLite cannot bind a
     * null selection argument.
     */
    private static String arg(String value) {
        return value == null ? "" : value;
    }

    private List<AllZoomPortListModel> readTerminals(Cursor cursor) {
        List<AllZoomPortListModel> list = new ArrayList<>();
        // Columns are looked up by name, which works because every caller queries all columns of
        // terminal.
        while (cursor.moveToNext()) {
            AllZoomPortListModel model = new AllZoomPortListModel();
            model.setJs_endpoint_name(cursor.getString(cursor.getColumnIndex("terminal_name")));
            model.setJs_endpoint_address(cursor.getString(cursor.getColumnIndex("terminal_ip")));
            model.setJs_endpoint_online(cursor.getInt(cursor.getColumnIndex("is_online")));
            model.setIsSelect(cursor.getString(cursor.getColumnIndex("is_select")));
            list.add(model);
        }
        // Closes only the cursor; each caller closes its database handle after this method has
        // read every row.
        cursor.close();
        return list;
    }

    private List<AllZoomListModel> readGroups(Cursor cursor) {
        List<AllZoomListModel> list = new ArrayList<>();
        // Each row becomes a new bean with only the group name and client list; an empty table
        // gives an empty list, never null.
        while (cursor.moveToNext()) {
            AllZoomListModel model = new AllZoomListModel();
            model.setJs_name(cursor.getString(cursor.getColumnIndex("terminal_group_name")));
            model.setJsn_client_list(cursor.getString(cursor.getColumnIndex("client_list")));
            list.add(model);
        }
        cursor.close();
        return list;
    }
}
