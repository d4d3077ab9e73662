/*
 * Contract for storing terminals and terminal groups. Terminals are looked up by terminal and port
 * name and carry a selection flag that can be set, counted and listed. Groups have their own
 * insert, update, delete and query calls and can be looked up by the same names.
 */
package com.branevia.ipbroadcastitc.model;

import com.branevia.ipbroadcastitc.beans.AllZoomListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;

import java.util.List;

public interface ITerminalModel {

    void resetTerminal();

    void insertTerminal(AllZoomPortListModel allZoomPortListModel);

    void deleteTerminal();

    void updateTerminal(AllZoomPortListModel allZoomPortListModel);

    void updateTerminal(String terminalName, String portName, String isSelect);

    List<AllZoomPortListModel> getTerminal(String termainlName);

    List<AllZoomPortListModel> getTerminal(String terminalName, String portName);

    List<AllZoomPortListModel> getAllTerminal();

    void insertTerminalGroup(AllZoomListModel allZoomListModel);

    void deleteTerminalGroup();

    void updateTerminalGroup(AllZoomListModel allZoomListModel);

    List<AllZoomListModel> getTerminalGroup();

    List<AllZoomListModel> getTerminalGroup(String terminalName, String portName);

    int getTerminalCheckCount();

    List<String> getTerminalCheckList();


}
