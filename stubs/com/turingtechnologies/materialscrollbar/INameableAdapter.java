/*
 * Stand-in for materialscrollbar's INameableAdapter (com.turingtechnologies.materialscrollbar),
 * which no registry serves: an adapter that names the letter the scroll bar's indicator shows for
 * a position.
 */
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
