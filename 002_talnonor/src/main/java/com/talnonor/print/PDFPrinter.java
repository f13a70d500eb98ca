package com.talnonor.print;

import com.talnonor.exception.PortalFrameworkRuntimeException;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

/**
 * Prints an in-memory PDF document on the default printer through Java printing (javax.print),
 * so no PDF viewer is needed.
 */
public class PDFPrinter {

	/**
	 * Sends the PDF to the default printer as a PDF document; a printer that does not take PDF
	 * but detects the document type itself (e.g. a CUPS queue) gets it as such.
	 *
	 * @param pdfBytes the PDF document
	 * @param copies number of copies to print
	 * @throws PortalFrameworkRuntimeException if there is no default printer, it takes no PDF, or
	 *         the print job fails
	 */
	public void printPDFBytes(byte[] pdfBytes, int copies) {
		// lookupDefaultPrintService returns null when no default printer is set, so the check has
		// to come before any use of the printer.
		PrintService printer = PrintServiceLookup.lookupDefaultPrintService();
		if (printer == null) {
			throw new PortalFrameworkRuntimeException("Unable to print PDF: no default printer is installed");
		}
		// PDF is tried first. AUTOSENSE is only the fallback, and it leaves detecting the document
		// type to the printer.
		DocFlavor flavor = DocFlavor.BYTE_ARRAY.PDF;
		if (!printer.isDocFlavorSupported(flavor)) {
			flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
			if (!printer.isDocFlavorSupported(flavor)) {
				throw new PortalFrameworkRuntimeException("Unable to print PDF: printer " + printer.getName()
						+ " does not accept PDF documents");
			}
		}
		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		// Copies throws IllegalArgumentException for a count below 1, so a bad count fails here
		// before any job is created.
		attributes.add(new Copies(copies));
		try {
			// A null pdfBytes makes SimpleDoc throw IllegalArgumentException, which is not
			// wrapped. Only PrintException becomes the framework's runtime exception.
			printer.createPrintJob().print(new SimpleDoc(pdfBytes, flavor, null), attributes);
		} catch (PrintException e) {
			throw new PortalFrameworkRuntimeException("Unable to print PDF on printer " + printer.getName(), e);
		}
	}
}
