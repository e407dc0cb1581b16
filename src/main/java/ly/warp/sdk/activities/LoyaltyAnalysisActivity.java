/*
 * Screen whose only behaviour is closing itself: a tap on the close icon, wired in initViews, runs
 * the normal back navigation.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ly.warp.sdk.R;

public class LoyaltyAnalysisActivity extends Activity implements View.OnClickListener {

  private ImageView mIvBack;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_loyalty_analysis);

    mIvBack = findViewById(R.id.iv_loyalty_analysis_close);

    initViews();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.iv_loyalty_analysis_close) {
      onBackPressed();
    }
  }

  private void initViews() {
    mIvBack.setOnClickListener(this);
  }
}
