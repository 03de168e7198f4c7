/*
 * Enforces rules on fields whose enumerator bind attribute is "true". A form may have at most one,
 * none may sit inside a repeat group, and if the submission profile carries a base64RsaPublicKey
 * attribute each must also be publishable. validate sets the encryption flag first, then recurses
 * through the main instance tree. The recursion passes down whether any ancestor is repeatable and
 * shares one set of enumerator names.
 */
package com.torlatro.validate;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.javarosa.core.model.FormDef;
import org.javarosa.core.model.SubmissionProfile;
import org.javarosa.core.model.instance.TreeElement;

public class EnumeratorFieldValidationCheck implements ValidationCheck {

  /**
   * Set per validate call; a form with no submission profile is not encrypted.
   */
  private boolean isFormEncrypted = false;

  @Override
  public void validate(final FormDef formDef) throws ValidationException {
    final Set<String> enumeratorNames = new HashSet<>();
    final TreeElement rootElement = formDef.getMainInstance().getRoot();
    final SubmissionProfile submissionProfile = formDef.getSubmissionProfile();

    // Reset before the lookup so a value from a previously validated form doesn't carry over when
    // this form has no submission profile.
    isFormEncrypted = false;
    if (submissionProfile != null) {
      isFormEncrypted = submissionProfile.getAttribute("base64RsaPublicKey") != null;
    }

    validateGroup(rootElement, false, enumeratorNames);
  }

  private void validateGroup(final TreeElement groupElement, final boolean currentlyRepeating, Set<String> enumeratorNames) throws ValidationException {
    for (int i = 0, numChildren = groupElement.getNumChildren(); i < numChildren; i++) {
      final TreeElement child = groupElement.getChildAt(i);
      if (isEnumeratorField(child)) {
        // The name is added before the checks so the size test below counts this field. A second
        // distinct name makes the size 2 and fails, while two enumerator fields with the same name
        // leave the size at 1.
        enumeratorNames.add(child.getName());

        // This runs before the count check, so in an encrypted form an unpublishable enumerator is
        // reported even when it is also the second one.
        if (isFormEncrypted && !isPublishable(child)) {
          throw new ValidationException(String.format("Enumerator field \"%s\" must be publishable.", child.getName()));
        }

        if (enumeratorNames.size() > 1) {
          throw new ValidationException(
            String.format("Only one enumerator field is allowed per form. Please remove one of these fields \"%s\"", StringUtils.join(enumeratorNames, ", ")));
        }

        if (currentlyRepeating) {
          throw new ValidationException(
            String.format("An enumerator field cannot be placed within a repeat group. Please move field \"%s\" outside of any repeat group and try again.", child.getName()));
        }
      }

      if (!child.isLeaf()) {
        // Once inside a repeat, the flag stays true at every deeper level. A field at repeat r,
        // then group g, then enumerator e is still rejected.
        validateGroup(child, currentlyRepeating || child.isRepeatable(), enumeratorNames);
      }
    }
  }

  private static boolean isEnumeratorField(final TreeElement element) {
    // The lookup uses a null namespace and the value must equal "true" exactly. Any other value is
    // not an enumerator.
    return "true".equals(element.getBindAttributeValue(null, "enumerator"));
  }

  private static boolean isPublishable(final TreeElement element) {
    return "true".equals(element.getBindAttributeValue(null, "publishable"));
  }
}
