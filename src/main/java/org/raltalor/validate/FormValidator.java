/*
 * Parses XForm files with JavaRosa and runs three form checks on each, reporting the outcome as a
 * FormValidationResult. validate first parses the file and returns an error result if parsing
 * fails; otherwise it sends stderr to a buffer while the checks run. Output without an exception
 * makes a warning, a ValidationException makes an error, and a quiet run is OK. main turns the
 * arguments into one shared duplicate-name setting and a file list, prints one line per file, and
 * exits non-zero if any file ends in neither OK nor a warning.
 */
package org.raltalor.validate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.torlatro.validate.DuplicateFieldsValidationCheck;
import com.torlatro.validate.EnumeratorFieldValidationCheck;
import com.torlatro.validate.InvalidRepeatedFieldsValidationCheck;
import com.torlatro.validate.ValidationCheck;
import com.torlatro.validate.ValidationException;

import org.javarosa.core.model.FormDef;
import org.javarosa.xform.util.XFormUtils;

/**
 * Parses form files with JavaRosa and runs the TorlaTro checks on each, from the command line.
 */
public class FormValidator {

	/**
	 * Anything the checks write to stderr is captured as the result's console output.
	 */
	public static FormValidationResult validate(File xmlFormFile, boolean treatDuplicateFieldNamesAsError) {
		final FormDef formDef;
		try (InputStream in = new FileInputStream(xmlFormFile)) {
			formDef = XFormUtils.getFormFromInputStream(in);
		} catch (Exception e) {
			// A missing or unreadable file also lands here, so the exception's message becomes the
			// console output.
			return new FormValidationResult(FormValidationResult.RESULT_ERROR, xmlFormFile, null, e.getMessage());
		}

		// Created afresh for each form, as the duplicate check takes this call's setting.
		final ValidationCheck[] checks = { new DuplicateFieldsValidationCheck(treatDuplicateFieldNamesAsError),
				new EnumeratorFieldValidationCheck(), new InvalidRepeatedFieldsValidationCheck() };
		final ByteArrayOutputStream captured = new ByteArrayOutputStream();
		final PrintStream stderr = System.err;
		int result;
		String consoleOutput;
		// Autoflush pushes each println into the buffer as soon as it is written.
		System.setErr(new PrintStream(captured, true));
		try {
			for (ValidationCheck check : checks) {
				// Checks run in array order, and a throwing check stops the ones after it.
				check.validate(formDef);
			}
			consoleOutput = captured.toString();
			result = consoleOutput.isEmpty() ? FormValidationResult.RESULT_OK : FormValidationResult.RESULT_WARNING;
		} catch (ValidationException e) {
			// Output from earlier checks comes first, then the exception's message.
			consoleOutput = captured.toString() + e.getMessage();
			result = FormValidationResult.RESULT_SCTO_ERROR;
		} finally {
			// Restoring in finally puts the real stderr back even when a check throws something
			// other than ValidationException.
			System.setErr(stderr);
		}
		return new FormValidationResult(result, xmlFormFile, formDef, formDef.getTitle(), consoleOutput);
	}

	public static void main(String[] args) {
		boolean treatDuplicateFieldNamesAsError = true;
		final List<File> files = new ArrayList<>();
		for (String arg : args) {
			// The flag applies to every file, wherever it sits among the arguments.
			if (arg.equals("--allow-duplicate-names")) {
				treatDuplicateFieldNamesAsError = false;
			} else {
				files.add(new File(arg));
			}
		}
		if (files.isEmpty()) {
			System.err.println("Usage: FormValidator [--allow-duplicate-names] FORM.xml...");
			System.exit(1);
		}

		boolean failed = false;
		for (File file : files) {
			final FormValidationResult result = validate(file, treatDuplicateFieldNamesAsError);
			final String outcome;
			switch (result.getResult()) {
			case FormValidationResult.RESULT_OK:
				outcome = "OK";
				break;
			case FormValidationResult.RESULT_WARNING:
				outcome = "warning";
				break;
			// Both the parse error and the check error land here, so either sets the exit code to
			// 1.
			default:
				outcome = "error";
				failed = true;
			}
			// The parenthesised name is left out when the result carries none.
			System.out.println(file + ": " + outcome + (result.getFormName() == null ? "" : " (" + result.getFormName() + ")"));
			if (result.getConsoleOutput() != null && !result.getConsoleOutput().isEmpty()) {
				System.out.println(result.getConsoleOutput().trim());
			}
		}
		System.exit(failed ? 1 : 0);
	}
}
