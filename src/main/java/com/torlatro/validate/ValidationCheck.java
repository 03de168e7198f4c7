/*
 * A form check passes by returning and fails by throwing ValidationException.
 */
package com.torlatro.validate;

import org.javarosa.core.model.FormDef;

public interface ValidationCheck {
	public void validate(FormDef formDef) throws ValidationException;
}
