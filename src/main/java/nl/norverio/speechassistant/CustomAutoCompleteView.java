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
  
  //Back toets die binnenkomt terwijl het toetsenbord open is direct doorgeven.
  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event)
  {
    //Luisteren naar de Back toets.
    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
    {
      //Event doorgeven en verder gaan met de normale verwerking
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
