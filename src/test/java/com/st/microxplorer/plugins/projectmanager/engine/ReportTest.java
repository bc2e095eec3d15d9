/*
 * Checks the report output of the project settings: "report" writes a PDF with a settings chapter
 * and a text summary beside the .ioc, and direct calls to generatePdfReport and generateTextReport
 * show what happens when a project cannot be reported.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import static com.st.microxplorer.plugins.projectmanager.TestProject.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.st.microxplorer.plugins.projectmanager.TestProject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ReportTest {

    @Test
    public void reportWritesThePdfChapterAndTheTextSummary() throws Exception {
        MainProjectManager manager = TestProject.start();
        File ioc = TestProject.projectFile("rep", "ProjectManager.TargetToolchain=Makefile");
        assertTrue(run(manager, "config load " + ioc));
        // Set after loading, so the summary must show the live settings value.
        assertTrue(run(manager, "project set stacksize 0x900"));
        assertTrue(run(manager, "report"));

        String text = TestProject.read(new File(ioc.getParentFile(), "rep.txt"));
        assertTrue(text.startsWith("Project Settings :\nProject Name : rep\n"));
        assertTrue(text.contains("\nToolchain / IDE : Makefile\n"));
        assertTrue(text.contains("\nMinimum Stack Size : 0x900\n"));
        PdfReader pdf = new PdfReader(new File(ioc.getParentFile(), "rep.pdf").getPath());
        // The settings chapter is on the last page of the PDF.
        String chapter = new PdfTextExtractor(pdf).getTextFromPage(pdf.getNumberOfPages());
        assertTrue(chapter.contains("1. Project Settings"));
        assertTrue(chapter.contains("Firmware Package Name and Version " + TestProject.FirmwareCte));
    }

    @Test
    public void withoutChapterTheNumberIsUnchanged() throws Exception {
        MainProjectManager manager = TestProject.start();
        // An open document on a memory stream lets generatePdfReport be called directly, outside
        // the "report" command.
        Document document = new Document();
        PdfWriter.getInstance(document, new ByteArrayOutputStream());
        document.open();
        assertTrue(run(manager, "config load " + TestProject.projectFile("unsupported", "Mcu.Name=STM32W108CBUx", "Mcu.Family=STM32W1")));
        // For an unsupported family no chapter is added, and the chapter number given in, 3, comes
        // back unchanged.
        assertEquals(3, manager.generatePdfReport(document, 3));

        assertTrue(run(manager, "config load " + TestProject.projectFile("unnamed")));
        manager.getProjectSettings().setProjectName("");
        // An empty project name also adds no chapter, and the text report then writes nothing
        // while still returning true.
        assertEquals(3, manager.generatePdfReport(document, 3));
        StringWriter text = new StringWriter();
        assertTrue(manager.generateTextReport(new PrintWriter(text)));
        assertEquals("", text.toString());
    }
}
