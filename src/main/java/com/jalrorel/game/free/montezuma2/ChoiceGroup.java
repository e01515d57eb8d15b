/*
 * Implements a Choice list on an Android RadioGroup, where each element is a child view: a
 * CheckBox for MULTIPLE groups and a RadioButton otherwise. Size, text, selection and deletion all
 * read or change those children. Every child shares one listener that forwards any check change to
 * notifyStateChanged. setSelectedFlags posts its work to the UI thread, while the other selection
 * calls act on the views directly.
 */
package com.jalrorel.game.free.montezuma2;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ChoiceGroup extends Item implements Choice {
	protected int iType = 0;
	protected int iFitPolicy = Choice.TEXT_WRAP_DEFAULT;
	
	// The list of choices
	protected RadioGroup rgGroup = new RadioGroup(AppCtrl.context);
	
	/**
	 * One listener instance is attached to every element, so any element's check change reports a
	 * state change of the whole item.
	 */
	protected Internals internals = new Internals();
	/**
	 * Internal listener that reports check changes as item state changes.
	 */
	private class Internals implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ChoiceGroup.this.notifyStateChanged();
		}
	}
	protected Font fontAll = Font.getDefaultFont();
	
    public ChoiceGroup(String label,int choiceType) {
    	this(label, choiceType, new String[0], null);
    }
    
	public ChoiceGroup(String label, int choiceType,
            java.lang.String[] stringElements, 
            Image[] imageElements) {

		switch(choiceType){
		case Choice.POPUP:
		case Choice.EXCLUSIVE:
		case Choice.MULTIPLE:
		break;
		
		default:throw new IllegalArgumentException();
		};
		
		// When images are given there must be exactly one per string; null means the elements have
		// no images.
		if(imageElements!=null && imageElements.length!=stringElements.length){
			throw new IllegalArgumentException();
		}
		
		iType = choiceType;
		
		for(int i =0;i<stringElements.length;++i){
			append(stringElements[i],imageElements!=null?imageElements[i]:null);
		}
		
		setLabel(label);
		setMainView(rgGroup);
	}	
	
	@Override
	public int size() {
		// The element count is the group's child count, so the group must hold nothing but element
		// buttons.
		return rgGroup.getChildCount();
	}

	@Override
	public String getString(int elementNum) {
		if(elementNum<0||elementNum>=size()){
    		throw new IndexOutOfBoundsException();
    	}
		
		TextView view = (TextView) rgGroup.getChildAt(elementNum);

		return view.getText().toString();
	}

	@Override
	public Image getImage(int elementNum) {
		if(elementNum<0||elementNum>=size()){
    		throw new IndexOutOfBoundsException();
    	}

		return null;
	}

	@Override
	public int append(String stringPart, Image imagePart) {
		insert(size(), stringPart, imagePart);
		return (size() - 1);
	}

	@Override
	public void insert(int elementNum, String stringPart, Image imagePart) {
		// getClass() throws NullPointerException for a null string before anything is added;
		// elementNum may equal size, which appends.
		stringPart.getClass();
    	if(elementNum<0||elementNum>size()){
    		throw new IndexOutOfBoundsException();
    	}
    	final CompoundButton button;
    	if(iType == Choice.MULTIPLE) {
    		button = new CheckBox(AppCtrl.context);
    	} else {
    		button = new RadioButton(AppCtrl.context);
    	}

		button.setText(stringPart);
		button.setOnCheckedChangeListener(internals);

		rgGroup.addView(button, elementNum);
	}

	@Override
	public void delete(int elementNum) {
		if(elementNum < 0 || elementNum >= size()){
    		throw new IndexOutOfBoundsException();
    	}
        
		rgGroup.removeViewAt(elementNum);
	}

	@Override
	public void deleteAll() {
		rgGroup.removeAllViews();
	}

	@Override
	public void set(int elementNum, String stringPart, Image imagePart) {
        // Also validates the index, so set accepts only 0..size-1. It inserts the new element
        // before the old one, then deletes the old one now at elementNum + 1, and restores its
        // checked state. E.g. set(1, x) on [a, b, c] gives [a, x, b, c] and then [a, x, c].
        boolean wasSelected = isSelected(elementNum);
        insert(elementNum, stringPart, imagePart);
        delete(elementNum + 1);
        if (wasSelected) {
        	setSelectedIndex(elementNum, true);
        }
	}

	@Override
	public boolean isSelected(int elementNum) {
		if(elementNum < 0 || elementNum >= size()){
    		throw new IndexOutOfBoundsException();
    	}
		return ((CompoundButton) rgGroup.getChildAt(elementNum)).isChecked();
	}

	@Override
	public int getSelectedIndex() {
		// A MULTIPLE group has no single selection; otherwise the first checked element is
		// returned, or -1 if none.
		if((iType == Choice.MULTIPLE) || (size() == 0)) {
			return -1;
		}

		for (int i = 0; i < size(); ++i) {
			if (isSelected(i)) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSelectedFlags(boolean[] selectedArray_return) {
		
		selectedArray_return.getClass();
    	if(selectedArray_return.length<size()) {
    		throw new IllegalArgumentException();
    	}
		int selected = 0;
		int size = size();
		for(int i = 0; i < selectedArray_return.length; ++i) {
			// The assignment inside the test stores each flag and counts the true ones; entries
			// past size are cleared to false.
			if((i<size)&&(selectedArray_return[i] = isSelected(i))) ++selected;
			else selectedArray_return[i] = false;
		}
		return selected;
	}

	@Override
	/* Must be called on UI thread */
	public void setSelectedIndex(int elementNum, boolean selected) {
		if(elementNum < 0 || elementNum >= size()) {
    		throw new IndexOutOfBoundsException();
    	}
		
		((CompoundButton) rgGroup.getChildAt(elementNum)).setChecked(selected);
	}

	@Override
	public void setSelectedFlags(final boolean[] selectedArray) {
		selectedArray.getClass();
    	if(selectedArray.length<size()){
    		throw new IllegalArgumentException();
    	}
		// Returns before the UI thread runs this; Thread.yield only gives it a chance to start.
		AppCtrl.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean checked = false;
				for(int i = 0; i < size(); ++i) {
					setSelectedIndex(i,
							selectedArray[i]);
					checked = checked || selectedArray[i];
					// Single-choice groups stop at the first true entry, so at most one element is
					// checked.
					if (iType != Choice.MULTIPLE && selectedArray[i]) break;
				}
		
				// If no entry was true, a single-choice group checks its first element so that it
				// always has a selection.
				if ((iType != Choice.MULTIPLE) && !checked && (size() > 0)) {
					setSelectedIndex(0, true);
				}
			}
		});
		Thread.yield();
	}

	@Override
	public void setFitPolicy(int fitPolicy) {
		
		if(fitPolicy==Choice.TEXT_WRAP_DEFAULT
				||fitPolicy==Choice.TEXT_WRAP_OFF
				||fitPolicy==Choice.TEXT_WRAP_ON){
			this.iFitPolicy = fitPolicy;
		}else{
			throw new IllegalArgumentException();
		}
	}

	@Override
	public int getFitPolicy() {
		return iFitPolicy;
	}

	@Override
	public void setFont(int elementNum, Font font) {
		if(elementNum<0||elementNum>=size()){
    		throw new IndexOutOfBoundsException();
    	}
		// The index is only validated; the font replaces the one shared by every element.
		fontAll = font;
	}

	@Override
	public Font getFont(int elementNum) {
		// One font is shared by all elements
		return fontAll;
	}
}
