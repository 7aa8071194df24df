/*
 * Shows the details of one violation chosen on the list screen. It reads the JSON array string
 * held in GlobalParam.ViolResults and the "violIndex" intent extra, then fills the labelled fields
 * from the element at that index. A button sends the shown plate and violation time, joined by
 * "#", to PoliceInterQuestionActivity under the key "plate". The title-bar back button and the
 * back key both reopen QueryViolResultActivity.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.enity.GlobalParam;

public class QueryViolResContentActivity extends Activity{
	
	private TextView TitleTextView = null;
	private ImageButton BackBtn = null;
	
	private TextView PlateNum = null;
	private TextView VechileOwner = null;
	private TextView ViolTime = null;
	private TextView ViolPlace = null;
	private TextView ViolBehavior = null;
	private TextView ViolPoint = null;
	private TextView ViolFine = null;
	private TextView HandleTag = null;
	private TextView HandleTime = null;
	private TextView PayFineTag = null;
	private Button btn_ss;
	
	/**
	 * Index into the shared JSON array, read from the "violIndex" extra, with 0 when the extra is
	 * absent.
	 */
	private int ViolIndex = 0;
	
	protected void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_query_viol_res_content);
		
		TitleTextView = (TextView) findViewById(R.id.title);
		TitleTextView.setText("违法查询结果");
		BackBtn = (ImageButton) findViewById(R.id.left_button);
		BackBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(QueryViolResContentActivity.this, QueryViolResultActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		PlateNum = (TextView) findViewById(R.id.plate_num);
		VechileOwner = (TextView) findViewById(R.id.vechile_owner);
		ViolTime = (TextView) findViewById(R.id.viol_time);
		ViolPlace = (TextView) findViewById(R.id.viol_place);
		ViolBehavior = (TextView) findViewById(R.id.viol_behavior);
		ViolPoint = (TextView) findViewById(R.id.viol_point);
		ViolFine = (TextView) findViewById(R.id.viol_fine);
		HandleTag = (TextView) findViewById(R.id.viol_handle_tag);
		HandleTime = (TextView) findViewById(R.id.viol_handle_time);
		PayFineTag = (TextView) findViewById(R.id.viol_fine_tag);
		btn_ss = (Button) findViewById(R.id.btn_ss);
		btn_ss.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Built from the displayed text, so a plate text P and a time text T give "P#T".
				// If parsing failed, it uses whatever the layout shows.
				String violDetail = PlateNum.getText() +"#"+ViolTime.getText();
				 Bundle bundle = new Bundle();  
				 bundle.putString("plate", violDetail);  
				Intent intent = new Intent(QueryViolResContentActivity.this, PoliceInterQuestionActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		
		// Parsing runs only when results are present; otherwise every field keeps its layout text.
		if(GlobalParam.ViolResults != null){
			ViolIndex = this.getIntent().getIntExtra("violIndex", 0);
			parseJsonViolContent(GlobalParam.ViolResults);
		}
		
	}
	
	/**
	 * Walks the array until it reaches ViolIndex and fills the fields from that element only. An
	 * index at or beyond the array length fills nothing.
	 */
	private void parseJsonViolContent(String strResult){
		try{
			JSONArray jsonObjs = new JSONArray(strResult);
			for(int i=0; i<jsonObjs.length(); i++){
				if(this.ViolIndex != i){
					continue;
				}
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				PlateNum.setText(jsonObj.getString("HPHM"));
				VechileOwner.setText(jsonObj.getString("JDCSYR"));
				ViolTime.setText(jsonObj.getString("WFSJ"));
				ViolPlace.setText(jsonObj.getString("WFDZ"));
				ViolBehavior.setText(jsonObj.getString("WFXW"));
				ViolPoint.setText(jsonObj.getString("KFFS"));
				// A literal "null" string is skipped, so the fine field keeps its layout text
				// instead of showing the word.
				if(!jsonObj.getString("FKJE").equals("null")){
					ViolFine.setText(jsonObj.getString("FKJE"));
				}
				// A flag of "0" shows the first label, and any other value shows the second.
				HandleTag.setText(jsonObj.getString("CLBJ").equals("0")?"未处理":"已处理");
				if(!jsonObj.getString("CLSJ").equals("null")){
					HandleTime.setText(jsonObj.getString("CLSJ"));
				}
				PayFineTag.setText(jsonObj.getString("JKBJ").equals("0")?"未缴款":"已缴款");
				break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(QueryViolResContentActivity.this, QueryViolResultActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }
}
