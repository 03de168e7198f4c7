/*
 * Walks the form's main instance tree depth-first, putting every element name into one set shared
 * by the whole walk. A name repeated anywhere in the tree, not only among siblings, therefore
 * counts as a duplicate. The constructor flag decides what happens: either the first duplicate
 * ends the walk with a ValidationException, or each duplicate prints a warning and the walk goes
 * on.
 */
package com.torlatro.validate;

import java.util.HashSet;
import java.util.Set;

import org.javarosa.core.model.FormDef;
import org.javarosa.core.model.instance.TreeElement;
import org.javarosa.core.model.instance.TreeReference;

/*
 * Checks a form for duplicated field or group names, reporting them either
 * as an error or as a warning on stderr.
 */
public class DuplicateFieldsValidationCheck implements ValidationCheck {

  /**
   * When true, the first duplicate throws. When false, every duplicate is printed and the form
   * still passes.
   */
  private final boolean treatDuplicateFieldNamesAsError;

  public DuplicateFieldsValidationCheck(boolean treatDuplicateFieldNamesAsError) {
    this.treatDuplicateFieldNamesAsError = treatDuplicateFieldNamesAsError;
  }

  @Override
  public void validate(final FormDef formDef) throws ValidationException {
    // One set serves the whole form. With a top-level field a and a group g that also holds a
    // field a, the nested a collides with the top-level one.
    final Set<String> fieldNames = new HashSet<>();
    final TreeElement rootElement = formDef.getMainInstance().getRoot();

    validateGroup(rootElement, fieldNames);
  }

  private void validateGroup(final TreeElement groupElement, final Set<String> fieldNames) throws ValidationException {

    for (int i = 0, numChildren = groupElement.getNumChildren(); i < numChildren; i++) {
      final TreeElement child = groupElement.getChildAt(i);

      // Skip repeat templates, since a repeat's template node shares its name
      // with the repeat instances.
      if (child.getMult() == TreeReference.INDEX_TEMPLATE) {
        continue;
      }

      final String fieldName = child.getName();
      if (fieldNames.contains(fieldName)) {

        if (treatDuplicateFieldNamesAsError) {
          throw new ValidationException(
              "The field or group name \"" + fieldName + "\" is used more than once.\n" + "\n"
                  + "While duplicate names are technically still supported on this system, they are not recommended and support "
                  + "will be removed in a future version of TorlaTro. If you require this support for now, to work with a " +
                  "legacy form, you can go to the \"Other\" settings available at the top of the \"Configure\" tab, enable duplicate field names, "
                  + "and then come back to retry.");
        } else {
          System.err.println("The field or group name \"" + fieldName + "\" is used more than once."
              + " While duplicate names are currently supported on this system, they are not recommended and support will be removed " +
              "in a future version of TorlaTro.");
        }
      } else {
        // Only the first occurrence of a name is added, since a duplicate is already in the set.
        fieldNames.add(fieldName);
      }

      // Recursion goes into groups and repeats even when this child's name was a duplicate. That
      // only matters in warning mode, because error mode has already thrown.
      if (!child.isLeaf()) {
        validateGroup(child, fieldNames);
      }
    }
  }
}
