/*
 * Writes the project report as a PDF and a text file in the project folder. startGenerateReport
 * opens both outputs, adds the PDF title and then hands the open document and writer to
 * MainProjectManager, whose report methods fill them. The generatePdfReport and generateTextReport
 * methods of this class render the same settings table. getSettings builds that table in a fixed
 * order, so the PDF rows and the text lines always match.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.st.microxplorer.plugins.projectmanager.gui.GuiConstants;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes the project report, <name>.pdf and <name>.txt in the project folder, with the project
 * settings chapter.
 */
public class ReportBuilder {
    static final Logger log = Logger.getLogger(ReportBuilder.class.getName());

    private final ProjectSettings m_clProjectSettings;

    public ReportBuilder(ProjectSettings clProjectSettings) {
        m_clProjectSettings = clProjectSettings;
    }

    /**
     * Starts report generation; nothing is written for a project without name or location.
     */
    public void startGenerateReport(MainProjectManager clManager, boolean bFamilyState) {
        String sName = m_clProjectSettings.getProjectName();
        // No file is created when either value is empty.
        if (sName.isEmpty() || m_clProjectSettings.getProjectPath().isEmpty()) {
            return;
        }
        // With folder "C:/p" and name "Demo", the outputs are "C:/p/Demo.pdf" and "C:/p/Demo.txt".
        File clReport = new File(m_clProjectSettings.getProjectPath(), sName);
        Document clDocument = new Document();
        // Both files are opened before any content is written, and try-with-resources closes them
        // even when writing fails.
        try (FileOutputStream clPdf = new FileOutputStream(clReport.getPath() + ".pdf");
                PrintWriter clText = new PrintWriter(clReport.getPath() + ".txt")) {
            // The writer has to be attached before open, or the document has no output.
            PdfWriter.getInstance(clDocument, clPdf);
            clDocument.open();
            clDocument.add(new Paragraph(sName + " Project Report", FontFactory.getFont(FontFactory.HELVETICA, 18, Font.BOLD)));
            clManager.generatePdfReport(clDocument, 1);
            // The PDF document is finished before the text report starts.
            clDocument.close();
            clManager.generateTextReport(clText);
        } catch (IOException | DocumentException e) {
            log.error("Project Manager: report not written: " + e.getMessage());
        }
    }

    /** The settings the report shows, by title. */
    private Map<String, String> getSettings() {
        // LinkedHashMap keeps insertion order, which sets the row order of both reports.
        Map<String, String> clSettings = new LinkedHashMap<>();
        clSettings.put("Project Name", m_clProjectSettings.getProjectName());
        clSettings.put("Project Folder", m_clProjectSettings.getProjectPath());
        clSettings.put("Toolchain / IDE", m_clProjectSettings.getTargetToolchain());
        clSettings.put("Toolchain Folder Location", m_clProjectSettings.getToolChainLocation());
        clSettings.put("Firmware Package Name and Version", m_clProjectSettings.getFirmwarePackage());
        clSettings.put("Minimum Heap Size", m_clProjectSettings.getHeapSize());
        clSettings.put("Minimum Stack Size", m_clProjectSettings.getStackSize());
        // The stored library copy type is an index into LibraryCopyTypeCte, so it must be 0, 1 or
        // 2.
        clSettings.put("Library Copy", GuiConstants.LibraryCopyTypeCte[m_clProjectSettings.getLibraryCopyType()]);
        clSettings.put("Peripheral Initialization in Separate Files", m_clProjectSettings.isCoupleFilesByIp() ? "Yes" : "No");
        clSettings.put("Generate under Root", m_clProjectSettings.isGeneratingUnderRoot() ? "Yes" : "No");
        return clSettings;
    }

    /**
     * Adds the "Project Settings" chapter.
     *
     * @return the next chapter number to be used.
     */
    public int generatePdfReport(Document clDocument, int iChapterNb) {
        Chapter clChapter = new Chapter(new Paragraph("Project Settings", FontFactory.getFont(FontFactory.HELVETICA, 16, Font.BOLD)), iChapterNb);
        // Cells fill the two-column table row by row, key first and then value.
        PdfPTable clTable = new PdfPTable(2);
        clTable.setSpacingBefore(10);
        for (Map.Entry<String, String> clEntry : getSettings().entrySet()) {
            clTable.addCell(clEntry.getKey());
            clTable.addCell(clEntry.getValue());
        }
        clChapter.add(clTable);
        try {
            clDocument.add(clChapter);
        } catch (DocumentException e) {
            log.error("Project Manager: PDF chapter not written: " + e.getMessage());
            // On failure the same number is returned, so the next chapter takes the number this
            // one failed to use.
            return iChapterNb;
        }
        return iChapterNb + 1;
    }

    /**
     * Writes the same settings as text lines.
     *
     * @return true if report done
     */
    public boolean generateTextReport(PrintWriter clOut) {
        clOut.println("Project Settings :");
        for (Map.Entry<String, String> clEntry : getSettings().entrySet()) {
            clOut.println(clEntry.getKey() + " : " + clEntry.getValue());
        }
        // PrintWriter does not throw on write errors; checkError flushes the writer and reports
        // whether any write failed.
        return !clOut.checkError();
    }
}
