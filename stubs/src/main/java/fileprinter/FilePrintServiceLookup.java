/*
 * Stand-in for an installed default printer, a device this machine does not have. Registered in
 * META-INF/services/javax.print.PrintServiceLookup, so PrintServiceLookup.lookupDefaultPrintService()
 * finds it where no printer is installed (the JDK's own lookup comes first and wins where one is).
 *
 * It accepts PDF documents given as bytes (DocFlavor.BYTE_ARRAY.PDF) and writes each job's bytes to
 * a new file in the directory set by the system property fileprinter.dir (default target/printer
 * under the working directory), printing the file's path. Members the javax.print interfaces force
 * but nobody calls are trivial.
 */
package fileprinter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrintServiceLookup extends PrintServiceLookup {

    private static final PrintService PRINTER = new FilePrinter();

    public PrintService getDefaultPrintService() {
        return PRINTER;
    }

    public PrintService[] getPrintServices() {
        return new PrintService[] {PRINTER};
    }

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        // The attribute set is ignored, so any request with no flavor or the PDF byte flavor gets
        // this printer; the JDK's own lookups return only services that also support the given
        // attributes.
        return flavor == null || PRINTER.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    /** The printer: each job's PDF bytes become one file in the output directory. */
    static class FilePrinter implements PrintService {
        public String getName() {
            return "File printer (" + directory() + ")";
        }

        static File directory() {
            return new File(System.getProperty("fileprinter.dir", "target/printer"));
        }

        public DocPrintJob createPrintJob() {
            return new DocPrintJob() {
                public PrintService getPrintService() {
                    return FilePrinter.this;
                }

                // Request attributes such as Copies are ignored and each job's bytes go to one
                // file once, where the JDK's printers apply the attributes they support.
                public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
                    if (!isDocFlavorSupported(doc.getDocFlavor())) {
                        throw new PrintException("File printer: " + doc.getDocFlavor() + " is not a PDF document");
                    }
                    try {
                        File directory = directory();
                        directory.mkdirs();
                        File file = Files.createTempFile(directory.toPath(), "job-", ".pdf").toFile();
                        Files.write(file.toPath(), (byte[]) doc.getPrintData());
                        System.out.println("File printer: printed to " + file.getAbsolutePath());
                    } catch (IOException e) {
                        throw new PrintException(e);
                    }
                }

                public PrintJobAttributeSet getAttributes() {
                    return new HashPrintJobAttributeSet();
                }

                // No PrintJobListener is ever called, so nobody is told the job is done, unlike
                // the JDK's print jobs, which send PrintJobEvents.
                public void addPrintJobListener(PrintJobListener listener) {
                }

                public void removePrintJobListener(PrintJobListener listener) {
                }

                public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
                }

                public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
                }
            };
        }

        public DocFlavor[] getSupportedDocFlavors() {
            return new DocFlavor[] {DocFlavor.BYTE_ARRAY.PDF};
        }

        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return DocFlavor.BYTE_ARRAY.PDF.equals(flavor);
        }

        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public PrintServiceAttributeSet getAttributes() {
            return new HashPrintServiceAttributeSet();
        }

        public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
            return null;
        }

        public Class<?>[] getSupportedAttributeCategories() {
            return new Class<?>[0];
        }

        public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
            return false;
        }

        public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
            return null;
        }

        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
            return false;
        }

        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        public ServiceUIFactory getServiceUIFactory() {
            return null;
        }
    }
}
