/*
 * Writes small XForms into a temporary folder, runs FormValidator on them, and checks both the
 * result code and the captured console text. The cases cover readable and unreadable files,
 * duplicate names under either setting, the enumerator field rules, and audit appearances inside
 * and outside a repeat.
 */
package org.raltalor.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import com.torlatro.validate.EnumeratorFieldValidationCheck;
import com.torlatro.validate.ValidationException;

import org.javarosa.core.model.FormDef;
import org.javarosa.xform.util.XFormUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormValidatorTest {

	/**
	 * Gives each test a fresh folder that is removed after it runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a form whose root holds the given fields and a repeat "r" with a group "g" holding the
	 * repeated fields.
	 */
	private File form(String fields, String repeatedFields, String model) throws Exception {
		final File file = folder.newFile();
		// The body's repeat on /data/r is what makes the fields under g repeated fields, so binds
		// to /data/r/g/... target fields inside a repeat.
		Files.writeString(file.toPath(), "<h:html xmlns=\"http://www.w3.org/2002/xforms\" xmlns:h=\"http://www.w3.org/1999/xhtml\">"
				+ "<h:head><h:title>Test</h:title><model><instance><data id=\"t\">" + fields + "<r><g>" + repeatedFields
				+ "</g></r></data></instance>" + model + "</model></h:head><h:body><repeat nodeset=\"/data/r\"/></h:body></h:html>");
		return file;
	}

	private FormValidationResult validate(File file, int expectedResult, String expectedOutput) {
		// Duplicate names are always treated as an error in this helper; the duplicate test calls
		// the validator directly for the other setting.
		final FormValidationResult result = FormValidator.validate(file, true);
		assertEquals(result.getConsoleOutput(), expectedResult, result.getResult());
		// Passing the console output as the message shows it when an assertion fails, and an
		// expected text of "" matches any output, so only the code is checked.
		assertTrue(result.getConsoleOutput(), result.getConsoleOutput().contains(expectedOutput));
		return result;
	}

	@Test
	public void validatesFormsAndRefusesUnreadableFiles() throws Exception {
		// The repeat's template and its instance share the name "r" without being duplicates.
		assertEquals("Test", validate(form("<name/>", "<age/>", ""), FormValidationResult.RESULT_OK, "").getFormName());

		final File notXml = folder.newFile();
		Files.writeString(notXml.toPath(), "not a form");
		validate(notXml, FormValidationResult.RESULT_ERROR, "");
		// The missing file's name is expected because the message of the open failure names the
		// path.
		validate(new File(folder.getRoot(), "missing.xml"), FormValidationResult.RESULT_ERROR, "missing.xml");
	}

	@Test
	public void duplicateNamesAreAnErrorOrAWarning() throws Exception {
		final File file = form("<name/><h><name/></h>", "", "");
		// A second "name" inside group h collides with the root-level one.
		validate(file, FormValidationResult.RESULT_SCTO_ERROR, "\"name\" is used more than once.");

		final FormValidationResult allowed = FormValidator.validate(file, false);
		assertEquals(FormValidationResult.RESULT_WARNING, allowed.getResult());
		// With duplicates allowed, the same text is still written to stderr, turning an error into
		// a warning.
		assertTrue(allowed.getConsoleOutput().startsWith("The field or group name \"name\" is used more than once. While"));
	}

	@Test
	public void enumeratorFieldIsSingleOutsideRepeatsAndPublishableWhenEncrypted() throws Exception {
		// A submission element with a public key makes the form encrypted, and the publishable
		// rule applies only then.
		final String encrypted = "<submission base64RsaPublicKey=\"key\"/>";
		validate(form("<a/><b/>", "", "<bind nodeset=\"/data/a\" enumerator=\"true\"/><bind nodeset=\"/data/b\" enumerator=\"true\"/>"),
				FormValidationResult.RESULT_SCTO_ERROR, "Only one enumerator field is allowed per form.");
		validate(form("", "<a/>", "<bind nodeset=\"/data/r/g/a\" enumerator=\"true\"/>"),
				FormValidationResult.RESULT_SCTO_ERROR, "An enumerator field cannot be placed within a repeat group.");
		validate(form("<a/>", "", "<bind nodeset=\"/data/a\" enumerator=\"true\"/>" + encrypted),
				FormValidationResult.RESULT_SCTO_ERROR, "Enumerator field \"a\" must be publishable.");
		validate(form("<a/>", "", "<bind nodeset=\"/data/a\" enumerator=\"true\" publishable=\"true\"/>" + encrypted),
				FormValidationResult.RESULT_OK, "");

		// One check instance: a form without a submission profile after an encrypted one is not encrypted.
		final EnumeratorFieldValidationCheck check = new EnumeratorFieldValidationCheck();
		for (String model : new String[] { encrypted, "" }) {
			try (InputStream in = new FileInputStream(form("<a/>", "", "<bind nodeset=\"/data/a\" enumerator=\"true\"/>" + model))) {
				final FormDef formDef = XFormUtils.getFormFromInputStream(in);
				try {
					check.validate(formDef);
					// Reached only when no exception is thrown, which must be the plain form; an
					// AssertionError is not caught by the ValidationException handler.
					assertTrue(model.isEmpty());
				} catch (ValidationException e) {
					assertEquals(encrypted, model);
				}
			}
		}
	}

	@Test
	public void auditFieldsAreRefusedInsideRepeats() throws Exception {
		// Each pair holds an appearance value and the start of the message expected for it.
		final String[][] cases = { { "textAudit", "Text audit" }, { "stat_lux_max", "Sensor statistic" }, { "stream_db", "Sensor stream" } };
		for (String[] auditCase : cases) {
			validate(form("", "<a/>", "<bind nodeset=\"/data/r/g/a\" appearance=\"" + auditCase[0] + "\"/>"), FormValidationResult.RESULT_SCTO_ERROR,
					auditCase[1] + " fields cannot be placed within a repeat group. Please move field \"a\" outside of any repeat group");
			// The same appearance on a field outside the repeat must pass cleanly.
			validate(form("<a/>", "", "<bind nodeset=\"/data/a\" appearance=\"" + auditCase[0] + "\"/>"), FormValidationResult.RESULT_OK, "");
		}
	}
}
