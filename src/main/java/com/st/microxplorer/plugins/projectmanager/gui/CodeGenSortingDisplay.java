/*
 * Shows one row per used IP with the driver CodeGenerator gives it. update rebuilds the rows and
 * records each shown driver at the same index; save commits any open edit and then passes to
 * CodeGenerator only the rows whose driver differs from the one recorded.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The advanced settings display: the driver, HAL or LL, that the code of each used IP takes.
 */
@SuppressWarnings("serial")
public class CodeGenSortingDisplay extends JPanel {
    private final DefaultTableModel m_clDrivers = new DefaultTableModel(new Object[] {"IP", "Driver"}, 0) {
        @Override
        public boolean isCellEditable(int iRow, int iColumn) {
            // Only the Driver column can be edited, through the HAL/LL box set in the constructor.
            return iColumn == 1;
        }
    };
    private final JTable m_clTable = new JTable(m_clDrivers);
    private final List<String> m_sShownDrivers = new ArrayList<>();

    public CodeGenSortingDisplay() {
        super(new BorderLayout());
        m_clTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<>(new String[] {"HAL", "LL"})));
        // The visible area is six rows high; more rows scroll.
        m_clTable.setPreferredScrollableViewportSize(new Dimension(400, 6 * m_clTable.getRowHeight()));
        add(new JScrollPane(m_clTable), BorderLayout.CENTER);
    }

    public void update() {
        // The table and the shown drivers are cleared together, so row i always matches entry i.
        m_clDrivers.setRowCount(0);
        m_sShownDrivers.clear();
        // With no MCU the table stays empty.
        if (MxSystem.getMxMcu() != null) {
            for (IP clIp : MxSystem.getMxMcu().getIPs()) {
                if (clIp.isUsed()) {
                    m_clDrivers.addRow(new Object[] {clIp.getName(), CodeGenerator.getIPDriver(clIp.getName())});
                    m_sShownDrivers.add(CodeGenerator.getIPDriver(clIp.getName()));
                }
            }
        }
    }

    /** Gives the code generator the drivers edited since they were shown. */
    public void save() {
        // A choice still open in the cell editor is committed first, so the value read below is
        // the one picked.
        if (m_clTable.isEditing()) {
            m_clTable.getCellEditor().stopCellEditing();
        }
        for (int i = 0; i < m_clDrivers.getRowCount(); i++) {
            // Only a change is sent: a row shown as "HAL" and still "HAL" makes no call.
            if (!m_clDrivers.getValueAt(i, 1).equals(m_sShownDrivers.get(i))) {
                CodeGenerator.addIPDriver((String) m_clDrivers.getValueAt(i, 0), (String) m_clDrivers.getValueAt(i, 1));
            }
        }
        // Reading the drivers again makes the stored values the new baseline.
        update();
    }
}
