/*
 * Passes terminal and group requests from the screens to a TerminalModelImpl it creates itself,
 * holding no state besides that model.
 */
package com.branevia.ipbroadcastitc.presenter;

import com.branevia.ipbroadcastitc.beans.AllZoomListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.model.ITerminalModel;
import com.branevia.ipbroadcastitc.model.TerminalModelImpl;

import java.util.List;

/**
 * Presenter over the stored terminals and terminal groups. Every call goes straight to the model
 * and runs on the caller's thread.
 */
public class TerminalPresenterImpl {

    private ITerminalModel model;

    /**
     * Each presenter gets its own model instance; all of them reach the database through DBHelper.
     */
    public TerminalPresenterImpl() {
        model = new TerminalModelImpl();
    }

    public void insertTerminal(AllZoomPortListModel allZoomPortListModel) {
        model.insertTerminal(allZoomPortListModel);
    }

    /**
     * Removes every terminal row; groups are kept.
     */
    public void deleteTerminal() {
        model.deleteTerminal();
    }

    /**
     * isSelect is stored as the text "true" or "false".
     */
    public void updateTerminal(String terminalName, String portName, String isSelect) {
        model.updateTerminal(terminalName, portName, isSelect);
    }

    /**
     * Substring search over name or address; null or empty text returns every terminal whose name
     * or address is not NULL.
     */
    public List<AllZoomPortListModel> getTerminal(String termainlName) {
        return model.getTerminal(termainlName);
    }

    /**
     * portName is matched exactly against the stored address.
     */
    public List<AllZoomPortListModel> getTerminal(String terminalName, String portName) {
        return model.getTerminal(terminalName, portName);
    }

    public List<AllZoomPortListModel> getAllTerminal() {
        return model.getAllTerminal();
    }

    public void insertTerminalGroup(AllZoomListModel allZoomListModel) {
        model.insertTerminalGroup(allZoomListModel);
    }

    public void deleteTerminalGroup() {
        model.deleteTerminalGroup();
    }

    public List<AllZoomListModel> getTerminalGroup() {
        return model.getTerminalGroup();
    }

    /**
     * portName is matched against the whole stored client list of the group.
     */
    public List<AllZoomListModel> getTerminalGroup(String terminalName, String portName) {
        return model.getTerminalGroup(terminalName, portName);
    }

    public int getTerminalCheckCount() {
        return model.getTerminalCheckCount();
    }

    /**
     * Gives addresses, not names, of terminals stored with selection "true".
     */
    public List<String> getTerminalCheckList() {
        return model.getTerminalCheckList();
    }
}
