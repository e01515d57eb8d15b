/*
 * Wraps an Android EditText as a form item with a size-limited text API that works on character
 * arrays and offsets. The constructor checks its arguments, then init creates the EditText on the
 * UI thread while the caller waits. After that, setInputFilters turns the constraint word into an
 * Android input type, a length filter and an enabled state. For phone numbers, it may wrap the
 * field with a contact-picker button in a horizontal layout. Internals forwards every text change
 * to notifyStateChanged. When the picker button is clicked, Internals runs a contact pick in the
 * background and writes the chosen number into the field.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Contacts;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Vector;

public class TextField extends Item {
   /**
    * The low 16 bits (CONSTRAINT_MASK) hold one exclusive mode from 0 to 5, and the higher values
    * are single-bit flags ORed on top, e.g. NUMERIC|PASSWORD = 2 + 65536 = 65538.
    */
   public static final int ANY               = 0;
   public static final int CONSTRAINT_MASK   = 65535;
   public static final int DECIMAL           = 5;
   public static final int EMAILADDR         = 1;
   public static final int INITIAL_CAPS_SENTENCE 
                                             = 2097152;
   public static final int INITIAL_CAPS_WORD = 1048576;
   public static final int NON_PREDICTIVE    = 524288;
   public static final int NUMERIC           = 2;
   public static final int PASSWORD          = 65536;
   public static final int PHONENUMBER       = 3;
   public static final int SENSITIVE         = 262144;
   public static final int UNEDITABLE        = 131072;
   public static final int URL               = 4;
   
   /**
    * Volatile because init assigns it on the UI thread while the constructing thread polls it for
    * non-null.
    */
   protected volatile EditText txtEdit = null;
   protected Button btnPhoneBook = null;
   
   /**
    * Enforced twice: by the explicit checks in the mutators and by the LengthFilter installed in
    * setInputFilters.
    */
   protected int iMaxSize = 0;
   protected int iConstraints = 0;

   protected Internals internals = new Internals();
   
   /**
    * Arguments are checked before any view is created, so a maxSize of 0, or text of length 6 with
    * maxSize 5, throws without touching the UI.
    */
   public TextField(String label, String text, int maxSize, int iConstraints) {
      if (maxSize < 1 || (text != null && text.length() > maxSize))
         throw new IllegalArgumentException();
      init();
      setLabel(label);
      txtEdit.setText(text);
      // Registered after setText, so the initial text does not trigger notifyStateChanged.
      txtEdit.addTextChangedListener(internals);
      iMaxSize = maxSize;
      this.iConstraints = iConstraints;
      setInputFilters();
   }
   public String getString() {
      return txtEdit.getText().toString();
   }
   /**
    * A null text passes the length check and goes straight to setText.
    */
   public void setString(String text) {
      if (text != null && text.length() > iMaxSize)
         throw new IllegalArgumentException();
      txtEdit.setText(text);
   }
   /**
    * Copies the whole current text into data and returns its length, e.g. "abc" into a char[5]
    * fills indexes 0 to 2, returns 3 and leaves 3 and 4 untouched.
    */
   public int getChars(char[] data) {
      // getClass forces a NullPointerException on a null array before any other work.
      data.getClass();
      String str = getString();
      if (data.length < str.length())
         throw new ArrayIndexOutOfBoundsException();
      int i;
      for (i = 0; i < str.length(); i++)
         data[i] = str.charAt(i);
      return i;
   }   
   public void setChars(char[] data, int offset, int length) {
      String str = null;
      if (data != null) {
         // E.g. with a data length of 4, offset 3 and length 2 give 5 > 4 and throw.
         if (offset < 0 || offset > data.length || length < 0 || 
               offset + length > data.length)
            throw new ArrayIndexOutOfBoundsException();
         // When data is null, str stays null and setString(null) is called.
         str = ""+ String.valueOf(data, offset, length);
         if (str.length() > iMaxSize)
            throw new IllegalArgumentException();
      }
      setString(str);
   }
   public void insert(String src, int position) {
      src.getClass();
      // The limit counts the current text plus the insertion, e.g. 8 + 3 > 10 throws. The position
      // is passed to Editable.insert without a check of its own.
      if (size() + src.length() > iMaxSize)
         throw new IllegalArgumentException();
      txtEdit.getText().insert(position, src);
   }   
   public void insert(char[] data, int offset, int length, int position) {
      data.getClass();
      if (offset < 0 || offset > data.length || length < 0 || 
            offset + length > data.length)
         throw new ArrayIndexOutOfBoundsException();
      String src = String.valueOf(data, offset, length);
      if (size() + src.length() > iMaxSize)
         throw new IllegalArgumentException();
      txtEdit.getText().insert(position, src);
   }   
   public void delete(int offset, int length) {
      // E.g. with 5 chars, offset 3 length 2 removes indexes 3 and 4, while offset 3 length 3
      // throws; a zero length is accepted and changes nothing.
      int size = size();
      if (offset < 0 || offset > size || length < 0 || offset + length > size)
         throw new ArrayIndexOutOfBoundsException();
      if (length > 0)
         txtEdit.getText().delete(offset, offset + length);
   }
   public int getMaxSize() {
      return iMaxSize;
   }
   /**
    * Rebuilds the filters so the LengthFilter uses the new limit, and returns that limit.
    */
   public int setMaxSize(int maxSize) {
      if (maxSize < 1)
         throw new IllegalArgumentException();
      iMaxSize = maxSize;
      setInputFilters();
      return iMaxSize;
   }
   public int size() {
      return getString().length();
   }
   public int getCaretPosition() {
      return txtEdit.getSelectionStart();
   }
   /**
    * Rebuilds the input type, filters and main view immediately, which can add or move the
    * phone-book wrapper.
    */
   public void setConstraints(int constraints) {
      iConstraints = constraints;
      setInputFilters();
   }
   public int getConstraints() {
      return iConstraints;
   }
   public void setInitialInputMode(String src) {
      // not supported
   }

   /**
    * ANY and any mode outside 1 to 5 keep plain TYPE_CLASS_TEXT; flag bits are applied after the
    * mode switch.
    */
   protected void setInputFilters() {
      View view = txtEdit;
      int inputType = InputType.TYPE_CLASS_TEXT;
      Vector filters = new Vector();
      int max = 0;
      boolean enabled = true;
      // The LengthFilter is the only filter in the list.
      filters.addElement(new InputFilter.LengthFilter(iMaxSize));
      switch (iConstraints & CONSTRAINT_MASK) {
      case EMAILADDR:
         inputType = InputType.TYPE_CLASS_TEXT 
         |InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
         break;
      case NUMERIC:
         inputType = InputType.TYPE_CLASS_NUMBER
         |InputType.TYPE_NUMBER_FLAG_SIGNED;
         break;
      // The picker button is added only when READ_CONTACTS is granted; a failing permission check
      // is swallowed and leaves needPhoneBook false.
      case PHONENUMBER:
         inputType = InputType.TYPE_CLASS_PHONE;
         boolean needPhoneBook = false;
         try {
            needPhoneBook = AppCtrl.context.getPackageManager()
            .checkPermission(android.Manifest.permission.READ_CONTACTS
            , AppCtrl.context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
         } catch (Exception e) {}         
         if (needPhoneBook) {
            LinearLayout view2 = null;
            view = view2 = new LinearLayout(AppCtrl.context);
            view2.setOrientation(LinearLayout.HORIZONTAL);
            // add and text field as view to left side
            if (txtEdit.getParent() != null)
               ((ViewGroup)txtEdit.getParent()).removeView(txtEdit);
            // Weight 1 lets the text field take the width left over by the button.
            view2.addView(txtEdit
                  , new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT
                        ,LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // add and button to right side
            if (btnPhoneBook == null) {
               btnPhoneBook = new Button(AppCtrl.context);
               btnPhoneBook.setText(" . . . ");
               btnPhoneBook.setOnClickListener(internals);
            }
            if (btnPhoneBook.getParent() != null)
               ((ViewGroup)btnPhoneBook.getParent()).removeView(btnPhoneBook);
            view2.addView(btnPhoneBook
                  , new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT
                        ,LinearLayout.LayoutParams.WRAP_CONTENT));
         }
         // falls through: phone numbers also get the URI variation flag
      case URL:
         // For URL this adds the URI variation to the default text class.
         inputType |= InputType.TYPE_TEXT_VARIATION_URI;
         break;
      case DECIMAL:
         inputType = InputType.TYPE_CLASS_NUMBER 
         |InputType.TYPE_NUMBER_FLAG_SIGNED
         |InputType.TYPE_NUMBER_FLAG_DECIMAL;
         break;
      }
      // The password variation follows the class, e.g. NUMERIC or DECIMAL with PASSWORD get
      // TYPE_NUMBER_VARIATION_PASSWORD, and other modes get the text one.
      if ((iConstraints&PASSWORD)!=0) {
         if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER)
            inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
         else
            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
      }
      // UNEDITABLE both disables the field and makes it unfocusable.
      if ((iConstraints&UNEDITABLE)!=0) enabled = false;
      if ((iConstraints&INITIAL_CAPS_WORD)!=0)
         inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
      if ((iConstraints&INITIAL_CAPS_SENTENCE)!=0)
         inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
      // Copies the Vector into the array form setFilters takes; max receives the filter count.
      InputFilter[] inputFilters = new InputFilter[max = filters.size()];
      for (int i = 0; i < max; i++)
         inputFilters[i] = (InputFilter)filters.elementAt(i);
      txtEdit.setFilters(inputFilters);
      txtEdit.setEnabled(enabled);
      txtEdit.setFocusable(enabled);
      txtEdit.setInputType(inputType);
      // view is either the bare EditText or the horizontal layout holding it and the button.
      setMainView(view);// it can change to another view
   }
   /**
    * Blocks the caller, polling every 20 ms, until the UI-thread runnable has created the
    * EditText.
    */
   private final void init() {
      AppCtrl.context.runOnUiThread(new Runnable() {
         public void run() {
            txtEdit = new EditText(AppCtrl.context);
         }});
      while (txtEdit == null)
         SystemClock.sleep(20L);
   }
   private class Internals implements TextWatcher, View.OnClickListener {
      public void onClick(View v) {
         // Click handling is serialized on the EditText instance.
         synchronized (txtEdit) {
            if (v == btnPhoneBook) {
               (new AsyncTask(){ 
                  @Override
                  protected Object doInBackground(Object... params) {
                     String ret = null;
                     try {
                        Intent intent = AppCtrl.getActivityResult(
                                    new Intent(Intent.ACTION_PICK
                                    , Contacts.Phones.CONTENT_URI));
                        if (intent!= null) {
                           Cursor cur = AppCtrl.context.getContentResolver()
                           .query(intent.getData(), null, null, null, null);
                           // Only the first row is read; if the NUMBER column is missing (index
                           // -1), ret stays null.
                           if (cur != null && cur.moveToFirst()) {
                              int col = cur.getColumnIndex(Contacts.Phones.NUMBER);
                              if (col >=0) ret = cur.getString(col);
                           }
                           cur.close();
                        }
                     } catch (Exception ex) { ex.printStackTrace();}
                     return ret;
                  }
                  // onPostExecute runs on the UI thread, so the text is set there; a null result
                  // leaves the field unchanged.
                  protected void onPostExecute(Object result) {
                     if (result != null) {
                        try {
                           txtEdit.setText((String)result);
                        } catch (Exception e) {}
                     }
                  }
               }).execute();
               SystemClock.sleep(10L);
            }
         }
      }
      /**
       * Fires for user edits and also for programmatic changes such as setText, insert, delete and
       * the picker result.
       */
      public void afterTextChanged(Editable s) {
         notifyStateChanged();
      }

      public void beforeTextChanged(CharSequence s, int start, int c
            , int after) {}
      public void onTextChanged(CharSequence s, int start, int before
            , int count) {}
      
   }
}
