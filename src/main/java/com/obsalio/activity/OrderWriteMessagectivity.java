/*
 * Lets the user write an order message of at most 100 characters, prefilled from the "message"
 * extra, and hands it back to the calling screen. A TextWatcher trims anything past 100 characters
 * and keeps a remaining-count label up to date, and the enter key is swallowed. Either save
 * control (the title's right text or the save view) returns the text as a "message" extra with
 * RESULT_OK. The back icon finishes without setting a result.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.base.BaseActivity;

public class OrderWriteMessagectivity extends BaseActivity implements View.OnClickListener {

	private String message;
	private TextView order_message_inputnum_txt;
	private EditText order_message_value_edit;
	
	/**
	 * Characters still allowed, computed as 100 minus the current length. It goes negative for a
	 * moment when input overflows.
	 */
	int lenth = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_writemessage_way);
		initView();
		 message=getIntent().getStringExtra("message");
		// Both a null and an empty extra leave the field blank. "".equals(null) is simply false,
		// so the null case does not throw here.
		if(!"".equals(message)&&message!=null){
			order_message_value_edit.setText(message);
		}
	}

	private void initView() {
		TextView title_txt_right=(TextView) findViewById(R.id.title_txt_right);
		title_txt_right.setVisibility(View.VISIBLE);
		title_txt_right.setOnClickListener(this);
		title_txt_right.setText("保存");
		((TextView)findViewById(R.id.title_txt_center)).setText("留言");
		findViewById(R.id.title_img_left).setOnClickListener(this);
		order_message_value_edit = (EditText) findViewById(R.id.order_message_value_edit);
		order_message_inputnum_txt = (TextView) findViewById(R.id.order_message_inputnum_txt);
		findViewById(R.id.save).setOnClickListener(this);
		
		// Limit the message to 100 characters and show how many are left
		order_message_value_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Typing a 103rd character gives -3. The text is then cut to its first 100
				// characters. That setText re-enters this method and sets lenth to 0 before the
				// outer call writes the label, so the label shows 0 rather than -3. The cursor is
				// moved to the end because after setText it would not stay where the user was
				// typing.
				lenth = 100 - s.toString().length();
				if(lenth<0){
					order_message_value_edit.setText(order_message_value_edit.getText().toString().substring(0,100));
					Editable etext = order_message_value_edit.getText();
					Selection.setSelection(etext, etext.length());
				}
				order_message_inputnum_txt.setText("还有"+lenth+"个字可以输入");
			}
		});
		
		// Swallow the enter key so no line breaks are inserted
		order_message_value_edit.setOnEditorActionListener(new TextView.OnEditorActionListener(){   
		      
		    @Override   
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
		        // Only events carrying KEYCODE_ENTER are consumed. Returning true suppresses the
		        // default action. Editor actions with a null event, such as IME action buttons,
		        // return false and keep their default behaviour.
		        if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){   
		           
		            return true;   
		        }   
		        return false;   
		    }   
		});  
		
	}

	/**
	 * Empty because this screen sends no requests whose replies need handling.
	 */
	@Override
	public void processMessage(Message message) {
		
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_left:
			finish();
			break;
		// Both save controls share this branch. setResult only hands the Intent and its extra back
		// to the caller's onActivityResult; it does not start OrderDetailActivity.
		case R.id.save:
		case R.id.title_txt_right:
			Intent intent = new Intent(this,OrderDetailActivity.class);
			intent.putExtra("message", order_message_value_edit.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	

}
