/*
 * Builds the world every project manager test runs in, once per JVM when the class is first used:
 * a temporary root with a copied template, two system properties pointing the host at it, and a
 * fake F4 firmware package in the repository. Tests then call projectFile to get a fresh .ioc
 * folder, start for a new manager and run to send it command lines. Dialogs shown by the code
 * under test are modal and block the calling thread, so answer must be called before the command
 * that opens them. answer then presses the button from a polling thread through the event thread.
 */
package com.st.microxplorer.plugins.projectmanager;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test fixture: a data folder, a firmware repository holding the F4 package, project files of an
 * STM32F407VGTx, the host started with the plug-in, and answers to the dialogs it shows.
 */
public class TestProject {
    /**
     * Package name as written in a .ioc file; addFirmware turns its spaces into underscores for
     * the folder, so it lives in repo/STM32Cube_FW_F4_V1.27.1.
     */
    public static final String FirmwareCte = "STM32Cube FW_F4 V1.27.1";
    public static final File Root;
    public static final File Repository;

    static {
        try {
            Root = Files.createTempDirectory("projectmanager").toFile();
            Repository = new File(Root, "repo");
            Path db = new File(Root, "db/plugins/projectmanager").toPath();
            Files.createDirectories(db);
            // The template path is relative, so the tests must run with the module root as the
            // working directory.
            Files.copy(new File("db/plugins/projectmanager/fileConfig.ftl").toPath(), db.resolve("fileConfig.ftl"));
            System.setProperty("mx.db", new File(Root, "db").getPath());
            System.setProperty("mx.repository", Repository.getPath());
            addFirmware(FirmwareCte);
        } catch (IOException e) {
            // An I/O failure here makes the class fail to load, and every test using it fails with
            // this cause.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Installs a firmware package of the F4 family with the drivers the tests use. */
    public static File addFirmware(String firmware) throws IOException {
        // Example: "STM32Cube FW_F4 V1.24.0" gives the folder repo/STM32Cube_FW_F4_V1.24.0.
        File fw = new File(Repository, firmware.replace(' ', '_'));
        String hal = "Drivers/STM32F4xx_HAL_Driver/";
        // Each driver source is a one-line comment, since tests check only which files get listed
        // or copied, not what they contain.
        for (String driver : Arrays.asList("hal", "hal_gpio", "hal_rcc", "hal_rcc_ex", "hal_usart", "ll_usart")) {
            write(new File(fw, hal + "Src/stm32f4xx_" + driver + ".c"), "/* " + driver + " */");
        }
        // Only the folders must exist here: the Inc, CMSIS and device include paths need no files.
        new File(fw, hal + "Inc/Legacy").mkdirs();
        new File(fw, "Drivers/CMSIS/Include").mkdirs();
        new File(fw, "Drivers/CMSIS/Device/ST/STM32F4xx/Include").mkdirs();
        write(new File(fw, "Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/system_stm32f4xx.c"), "/* system */");
        return fw;
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // ISO-8859-1 maps each character to one byte; read uses the same charset, so text written
        // here is read back unchanged.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, so the loop gets an empty array and the recursion
        // stops there.
        for (File child : (children == null) ? new File[0] : children) {
            deleteTree(child);
        }
        // Deletes the folder only after its children, because Files.delete fails on a non-empty
        // directory.
        Files.delete(file.toPath());
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * A new folder holding the project file <name>.ioc of an STM32F407VGTx with GPIO, RCC, SYS
     * and USART2, the firmware package of the fixture, Src/main.c and Inc/main.h; each extra
     * line is added to the file.
     */
    public static File projectFile(String name, String... lines) throws IOException {
        // The name is only a prefix and a unique suffix is added, so two tests may ask for the
        // same name; the .ioc file itself is still named <name>.ioc.
        File folder = Files.createTempDirectory(Root.toPath(), name).toFile();
        // Mcu.IPNb=4 matches the four entries Mcu.IP0 to Mcu.IP3; tests that add or drop an IP
        // also edit this count.
        List<String> text = new ArrayList<>(Arrays.asList("Mcu.Name=STM32F407VGTx", "Mcu.Family=STM32F4", "Mcu.IPNb=4",
                "Mcu.IP0=GPIO", "Mcu.IP1=RCC", "Mcu.IP2=SYS", "Mcu.IP3=USART2", "RCC.HSE_VALUE=8000000",
                "RCC.AHBFreq_Value=168000000", "SYS.Debug=SWD", "MxCube.Version=6.0.1", "MxDb.Version=DB.6.0.10",
                "ProjectManager.FirmwarePackage=" + FirmwareCte));
        // Extra lines go after the defaults, so a repeated key such as Mcu.Name appears twice,
        // with the caller's line last.
        text.addAll(Arrays.asList(lines));
        File file = new File(folder, name + ".ioc");
        // Every line ends with a newline, including the last, so tests can edit entries by
        // replacing text such as "Mcu.IP3=USART2\n".
        write(file, String.join("\n", text) + "\n");
        write(new File(folder, "Src/main.c"), "int main(void) { return 0; }");
        write(new File(folder, "Inc/main.h"), "");
        return file;
    }

    /** Starts the host stand-in with a new project manager plug-in. */
    public static MainProjectManager start() throws Exception {
        return STM32CubeMX.start();
    }

    /** Runs a typed command as the host does; false for KO. */
    public static boolean run(MainProjectManager manager, String line) throws Exception {
        return STM32CubeMX.run(manager, line);
    }

    /**
     * Answers the next new option dialog by pressing the button with that text, from another
     * thread; the returned reference receives the dialog's message.
     */
    public static AtomicReference<String> answer(String button) {
        return answer(button, dialog -> { });
    }

    /**
     * Answers the next new dialog, after handing it to fill, by pressing the button with that
     * text; the reference receives the option pane's message, or the title of another dialog.
     */
    public static AtomicReference<String> answer(String button, Consumer<Window> fill) {
        // Stays null until a button is pressed, or forever if no matching dialog shows in time.
        AtomicReference<String> message = new AtomicReference<>();
        // Windows that exist before the call are never answered, so an old dialog left on screen
        // cannot take this answer.
        List<Window> former = Arrays.asList(Window.getWindows());
        // Holds dialogs found once: a dialog is pressed only on the poll after the one that first
        // saw it.
        Set<Window> seen = new HashSet<>();
        Thread thread = new Thread(() -> {
            // Up to 500 polls 20 ms apart, about 10 seconds; the loop ends as soon as a message is
            // set.
            for (int i = 0; (i < 500) && (message.get() == null); i++) {
                try {
                    Thread.sleep(20);
                    // Runs the search and the click on the event thread, where Swing components
                    // must be touched, and waits for it to finish.
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows()) {
                            if ((window instanceof JDialog) && window.isShowing() && !former.contains(window) && (message.get() == null)) {
                                JOptionPane pane = find(window, JOptionPane.class);
                                AbstractButton choice = findButton(window, button);
                                // Pressed one poll after it shows: showing resets the value of the pane.
                                if ((choice != null) && !seen.add(window)) {
                                    // A plain dialog has no option pane, so its title stands in
                                    // for the message.
                                    Object text = (pane == null) ? ((JDialog) window).getTitle() : pane.getMessage();
                                    // The message may be a text component rather than a string;
                                    // its text is taken then, and any other object goes through
                                    // String.valueOf.
                                    message.set((text instanceof JTextComponent) ? ((JTextComponent) text).getText() : String.valueOf(text));
                                    // fill gets the dialog before the click, so it can set fields
                                    // that the pressed button then reads.
                                    fill.accept(window);
                                    choice.doClick();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // An interrupt or an exception thrown on the event thread ends the polling,
                    // and the reference stays null.
                    return;
                }
            }
        });
        // A daemon thread, so one still polling for a dialog that never came does not keep the JVM
        // alive.
        thread.setDaemon(true);
        thread.start();
        return message;
    }

    /**
     * Depth-first search of the container's descendants in component order; gives the first match
     * or null, and never the container itself.
     */
    public static <T> T find(java.awt.Container container, Class<T> type) {
        for (java.awt.Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof java.awt.Container) {
                T found = find((java.awt.Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first button whose text equals the given text exactly, case
     * included; null when none matches.
     */
    static AbstractButton findButton(java.awt.Container container, String text) {
        for (java.awt.Component child : container.getComponents()) {
            if ((child instanceof AbstractButton) && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof java.awt.Container) {
                AbstractButton found = findButton((java.awt.Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
