package nl.norverio.speechassistant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteView extends AutoCompleteTextView
{
  //=======================================================================================
  public interface OnImeBackPressedListener 
  { 
   
  } 
  
  public CustomAutoCompleteView(Context context)
  {
      super(context);
  }
  
  public CustomAutoCompleteView(Context context, AttributeSet attrs)
  {
      super(context, attrs);
  }
  
  public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle)
  {
      super(context, attrs, defStyle);
  }
  
  //Pass on at once a Back key that comes in while the keyboard is open.
  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event)
  {
    //Listen for the Back key.
    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
    {
      //Pass the event on and go on with the normal handling
      dispatchKeyEvent(event);
      // Returning false lets the normal pre-IME handling go on as well, so the keyboard still
      // closes. The view has already received the event through dispatchKeyEvent.
      return(false);
    }
    //for all other keys, we want to do the normal handling...normal text entry for example
    return super.onKeyPreIme(keyCode, event);
  }
 
  public void setImeBackPressedListener(OnImeBackPressedListener listener)
  {

  }

}
