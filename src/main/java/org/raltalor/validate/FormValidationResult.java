/*
 * Holds the outcome of validating one XML form file: an integer result code, the file, its parsed
 * FormDef, an optional form name and captured console output. The code, file and FormDef are fixed
 * at construction, while the name and output can be replaced through setters.
 */
package org.raltalor.validate;

import java.io.File;

import org.javarosa.core.model.FormDef;

public class FormValidationResult {

	/**
	 * Plain int codes from 1 to 4, and the constructors accept any int without checking it against
	 * them.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_WARNING = 2;
	public static final int RESULT_ERROR = 3;
	/**
	 * A separate code from RESULT_ERROR for failures raised by the TorlaTro checks.
	 */
	public static final int RESULT_SCTO_ERROR = 4;
	
	private final int result;
	private final File xmlFormFile;
	private final FormDef formDef;
	private String formName;
	private String consoleOutput;

	public FormValidationResult(int result, File xmlFormFile,
			FormDef formDef, String consoleOutput) {
		// Leaves formName null until setFormName supplies one.
		this(result, xmlFormFile, formDef, null, consoleOutput);
	}

	public FormValidationResult(int result,
			File xmlFormFile, FormDef formDef, String formName, String consoleOutput) {
		this.consoleOutput = consoleOutput;
		this.xmlFormFile = xmlFormFile;
		this.formDef = formDef;
		this.formName = formName;
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	public File getXmlFormFile() {
		return xmlFormFile;
	}

	public FormDef getFormDef() {
		return formDef;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getConsoleOutput() {
		return consoleOutput;
	}

	public void setConsoleOutput(String consoleOutput) {
		this.consoleOutput = consoleOutput;
	}

}
