/*
 * Builds a tree of named groups of source file names. The main constructor splits a name on runs
 * of / or \ and keeps the first folder as display name. It hands the remaining folders to
 * addSubGroups, which walks or creates one sub-group per folder and gives the file list to the
 * innermost one only. getSubGroup finds groups again by exact name or by an "A/B" path. File lists
 * are held by reference, so adding through a group changes the list object it was given.
 */
package com.st.microxplorer.plugins.projectmanager.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A named group of source files of the toolchain project, with its sub-groups. A name made of
 * folders ("Drivers/X/Src") nests: the group takes the first folder as name and the files go to
 * the innermost sub-group.
 */
public class Group {
    private final String m_sName;
    private final String m_sDisplayName;
    private List<String> m_sSourceFilesNameList;
    private final List<Group> m_clSubGroups = new ArrayList<>();
    private final boolean m_bFlag;
    private String m_sConfigName = "";

    /** Keeps the given list object as the group's files. */
    public Group(String sName, List<String> sFilesList, boolean bFlag) {
        m_sName = sName;
        m_bFlag = bFlag;
        // Runs of either separator count as one, so "Drivers//X\\Src" gives ["Drivers", "X",
        // "Src"]. A name without a separator gives a one-element array, and the group then keeps
        // the files itself.
        String[] sFolders = sName.split("[/\\\\]+");
        m_sDisplayName = sFolders[0];
        m_sSourceFilesNameList = (sFolders.length > 1) ? new ArrayList<>() : sFilesList;
        if (sFolders.length > 1) {
            // m_sName keeps the full path given, while m_sDisplayName holds only its first folder.
            addSubGroups(Arrays.copyOfRange(sFolders, 1, sFolders.length), sFilesList);
        }
    }

    public Group(String sName, List<String> sFilesList, boolean bFlag, String sConfigName) {
        this(sName, sFilesList, bFlag);
        m_sConfigName = sConfigName;
    }

    /**
     * A group of a software pack, its files under the given path and folder; it starts with a copy
     * of the list, which callers share between a pack and its first sub-group.
     */
    public Group(String sPath, String sFolder, String sName, List<String> sFilesList) {
        m_sName = sName;
        m_sDisplayName = sName;
        m_sSourceFilesNameList = new ArrayList<>(sFilesList);
        m_bFlag = false;
    }

    /**
     * Adds the sub-groups along the path, split on the separator; the innermost one receives the
     * files.
     */
    public void addSubGroups(String sPath, String sSeparator, List<String> sFilesList) {
        // Pattern.quote makes the separator literal, so "." splits "A.B" into A and B instead of
        // acting as a regex.
        addSubGroups(sPath.split(Pattern.quote(sSeparator)), sFilesList);
    }

    /**
     * Walks the path from this group. An existing sub-group of each name is reused and a missing
     * one is created, with an empty list except at the last name, which takes sFilesList itself.
     * An existing last group gets the files appended instead. Created groups take this group's
     * flag.
     */
    private void addSubGroups(String[] sNames, List<String> sFilesList) {
        Group clParent = this;
        for (int i = 0; i < sNames.length; i++) {
            Group clChild = clParent.getSubGroup(sNames[i]);
            boolean bLast = (i == sNames.length - 1);
            if (clChild == null) {
                clChild = new Group(sNames[i], bLast ? sFilesList : new ArrayList<>(), m_bFlag);
                clParent.m_clSubGroups.add(clChild);
            } else if (bLast) {
                clChild.addSourceFilesNameList(sFilesList);
            }
            clParent = clChild;
        }
    }

    public void addSubGroups(Group clGroup) {
        m_clSubGroups.add(clGroup);
    }

    /** The direct sub-group of that name, or the one at that "A/B" path; null if none. */
    public Group getSubGroup(String sName) {
        for (Group clGroup : m_clSubGroups) {
            if (clGroup.m_sName.equals(sName)) {
                return clGroup;
            }
        }
        // A path is tried only when no direct name matched. An index of 0 (a leading '/') or -1
        // gives null.
        int iIndex = sName.indexOf('/');
        Group clFirst = (iIndex > 0) ? getSubGroup(sName.substring(0, iIndex)) : null;
        return (clFirst == null) ? null : clFirst.getSubGroup(sName.substring(iIndex + 1));
    }

    public List<Group> getSubGroups() {
        return m_clSubGroups;
    }

    public void addSourceFilesNameList(List<String> sFilesList) {
        // Appends to the held list object, so a list passed to the constructor or setter changes
        // too.
        m_sSourceFilesNameList.addAll(sFilesList);
    }

    public void addSourceFileName(String sFileName) {
        m_sSourceFilesNameList.add(sFileName);
    }

    public void setM_sSourceFilesNameList(List<String> sFilesList) {
        m_sSourceFilesNameList = sFilesList;
    }

    public List<String> getSourceFilesNameList() {
        return m_sSourceFilesNameList;
    }

    public String getName() {
        return m_sDisplayName;
    }

    public String getM_sName() {
        return m_sName;
    }

    public String getConfigName() {
        return m_sConfigName;
    }

    public void setConfigName(String sConfigName) {
        m_sConfigName = sConfigName;
    }
}
