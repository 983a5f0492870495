/*
 * Shows a password's strength as three bar views and a text label. Each public setter computes a
 * level from 0 to 3, then sets the label and colors the bars from that level. setPasswordStrength
 * uses CipherUtil.checkPassword and length alone. setInputPwdStrength uses a score of up to 95
 * points: length plus character classes plus a bonus. The views are looked up only in the
 * two-argument constructor, so the setters need that constructor to have run.
 */
package com.mm.android.commonlib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talberel.utils.CipherUtil;
import com.mm.android.lc.adddevicemodule.R;

public class PasswordStrengthLayout extends LinearLayout {

    private TextView mLevel_tv;

    /**
     * Levels double as indices into mResources and into the password_level string array.
     */
    private final int NULL = 0;
    private final int WEAK = 1;
    private final int AVERAGE = 2;
    private final int STRONG = 3;
    /**
     * Length scores at most 25 and the type score at most 70 (20 letters, 20 digits, 25 symbols, 5
     * bonus), for a total of at most 95.
     */
    private final int SCORE_5 = 5;
    private final int SCORE_10 = 10;
    private final int SCORE_20 = 20;
    private final int SCORE_25 = 25;
    private final int SCORE_50 = 50;
    private final int SCORE_70 = 70;
    private final int AWARD_2 = 2;
    private final int AWARD_3 = 3;
    private final int AWARD_5 = 5;

    /**
     * mList holds the three bars in display order. In mResources, index 0 is the empty border
     * background and indices 1 to 3 are the colors for WEAK, AVERAGE and STRONG.
     */
    private View[] mList = new View[3];
    private int[] mResources = new int[4];

    public PasswordStrengthLayout(Context context) {
        super(context);
    }

    @SuppressLint("ServiceCast")
    public PasswordStrengthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view adds the layout's children before initData looks them up by id.
        inflater.inflate(R.layout.password_strength, this);
        initData();
    }

    private void initData() {
        mList[0] = findViewById(R.id.first);
        mList[1] = findViewById(R.id.secord);
        mList[2] = findViewById(R.id.thrid);

        mResources[0] = R.drawable.common_rect_border_bg;
        mResources[1] = R.color.lc_color_password_weak;
        mResources[2] = R.color.lc_color_password_mid;
        mResources[3] = R.color.lc_color_password_strength;

        mLevel_tv = (TextView) findViewById(R.id.tv_strength);
    }

    // 设置密码强度
    public void setPasswordStrength(String password) {
        int level = getLevel(password);
        setLevelWord(level);
        setLevel(level);
    }
    
    // 设置输入密码强度
    public void setInputPwdStrength(String password) {
        int level = getStrengthLevel(password);
        setLevelWord(level);
        setLevel(level);
    }

    /*
     * 设置密码强弱描述
     */
    private void setLevelWord(int level) {
        if (level == NULL) {
            mLevel_tv.setVisibility(INVISIBLE);
        } else {
            String[] levelWord = mLevel_tv.getResources().getStringArray(
                    R.array.password_level);
            mLevel_tv.setVisibility(VISIBLE);
            // Level is 1 to 3 here, so the string array needs at least four entries; index 0 is
            // not read.
            mLevel_tv.setText(levelWord[level]);
        }
    }

    /*
     * 对密码强度进行打分
     */
    private int getLevel(String password) {
        int lenth = password.length();
        boolean checkPassword = CipherUtil.checkPassword(password);
        // A failed checkPassword gives NULL whatever the length; password must not be null.
        if (!checkPassword){
            return NULL;
        }
        // For example, length 5 gives NULL, 6 to 8 gives WEAK, 9 to 12 gives AVERAGE, and 13 or
        // more gives STRONG.
        if (lenth < 6) {
            return NULL;
        } else if (lenth >= 6 && lenth <= 8) {
            return WEAK;
        } else if (lenth > 8 && lenth <= 12) {
            return AVERAGE;
        } else {
            return STRONG;
        }
    }
    
    /**
     * 对密码强度进行打分
     */
    private int getStrengthLevel(String password) {
        int score = 0;
        // Example "abc12": length 5 scores 10; lowercase only scores 10, two digits 20, no symbols
        // 0, and two classes add 2. That totals 42, which is WEAK. "Abcdef12!" scores 25 + 20 + 20
        // + 10 + 5 = 80, which is STRONG.
        score = getPasswordLengthScore(password) + getPasswordTypeScore(password);
        // Only an empty password scores 0, since any non-empty one gets at least 5 from length. A
        // null password throws on the length call in getPasswordLengthScore.
        if (score == 0) {
            return NULL;
        } else if (score > 0 && score < SCORE_50) {
            return WEAK;
        } else if (score >= SCORE_50 && score < SCORE_70) {
            return AVERAGE;
        } else {
            return STRONG;
        }
    }

    /**
     * 根据密码长度打分(满分25)
     */
    private int getPasswordLengthScore(String password) {
        int pwdLength = password.length();
        // A null password throws on the length call before this check is reached.
        if (pwdLength == 0 || TextUtils.isEmpty(password)) {
            return 0;
        } else if (pwdLength <= 4) {
            return SCORE_5;
        } else if (5 <= pwdLength && pwdLength <= 7) {
            return SCORE_10;
        } else {
            return SCORE_25;
        }
    }

    /**
     * 根据密码组成打分(满分70)
     */
    private int getPasswordTypeScore(String password) {
        if (TextUtils.isEmpty(password)) {
            return 0;
        }
        // Each of the four calls takes one index of the returned counts: 0 is lowercase, 1
        // uppercase, 2 digits and 3 special characters.
        int lowerCount = CipherUtil.getCharTypeCount(password)[0];
        int upperCount = CipherUtil.getCharTypeCount(password)[1];
        int digitCount = CipherUtil.getCharTypeCount(password)[2];
        int specialCount = CipherUtil.getCharTypeCount(password)[3];

        return getLetterScore(lowerCount, upperCount) + getNumberScore(digitCount)
                + getSymbolScore(specialCount) + getAwardScore(lowerCount, upperCount, digitCount,
                        specialCount);
    }
    
    /**
     * 设置密码强度按钮
     * 
     * @param level 密码强度
     */
    private void setLevel(int level) {
        // NULL and STRONG paint all three bars alike: NULL with the border background, STRONG with
        // the strong color.
        if (level == NULL || level == STRONG) {
            for (View mView : mList) {
                mView.setBackgroundResource(mResources[level]);
            }
        } else {
            // WEAK colors the first bar and AVERAGE the first two, in the level's color. The
            // remaining bars are reset to the border, so a drop in level clears bars painted
            // earlier.
            for (int i = 0; i < level; i++) {
                mList[i].setBackgroundResource(mResources[level]);
            }
            for (int i = level; i < 3; i++) {
                mList[i].setBackgroundResource(mResources[NULL]);
            }
        }
    }
    
    /**
     * 根据密码组成打分(加分项)(满分5)
     */
    private int getAwardScore(int lowerCount, int upperCount, int digitCount, int specialCount) {
        int awardCount = 0;
        int awardScore = 0;

        if (lowerCount > 0) {
            awardCount = awardCount + 1;
        }
        if (upperCount > 0) {
            awardCount = awardCount + 1;
        }
        if (digitCount > 0) {
            awardCount = awardCount + 1;
        }
        if (specialCount > 0) {
            awardCount = awardCount + 1;
        }
        // Counts how many of the four classes appear. Zero or one class earns 0, two earn 2, three
        // earn 3 and all four earn 5.
        switch (awardCount) {
        case 0:
        case 1:
            awardScore = 0;
            break;
        case 2:
            awardScore = AWARD_2;
            break;
        case 3:
            awardScore = AWARD_3;
            break;
        case 4:
            awardScore = AWARD_5;
            break;
        }
        return awardScore;
    }
    
    /**
     * 根据密码字母组成打分(满分20)
     */
    private int getLetterScore(int lowerCount, int upperCount) {
        int letterScore = 0;
        // Only the presence of each case matters, not how many letters there are: one case scores
        // 10 and both cases score 20.
        if (lowerCount == 0 && upperCount == 0) {
            // 密码中没有字母
            letterScore = 0;
        } else if (lowerCount == 0 && upperCount > 0) {
            // 密码中包含大写字母
            letterScore = SCORE_10;
        } else if (lowerCount > 0 && upperCount == 0) {
            // 密码中包含小写字母
            letterScore = SCORE_10;
        } else if (lowerCount > 0 && upperCount > 0) {
            // 密码中同时包含大小写字母
            letterScore = SCORE_20;
        }
        return letterScore;
    }
    
    /**
     * 根据密码数字组成打分(满分20)
     */
    private int getNumberScore(int digitCount) {
        int numberScore = 0;
        // Zero digits score 0, exactly one scores 10, and two or more score 20.
        if (digitCount == 0) {
            // 密码中没有数字
            numberScore = 0;
        } else if (digitCount == 1) {
            // 密码中有一个数字
            numberScore = SCORE_10;
        } else {
            // 密码中有多个数字
            numberScore = SCORE_20;
        }
        return numberScore;
    }
    
    /**
     * 根据密码特殊符号组成打分(满分25)
     */
    private int getSymbolScore(int specialCount) {
        int symbolScore = 0;
        // Zero symbols score 0, one scores 10, and two or more score 25.
        if (specialCount == 0) {
            // 密码中没有特殊符号
            symbolScore = 0;
        } else if (specialCount == 1) {
            // 密码中包含一个特殊符号
            symbolScore = SCORE_10;
        } else {
            // 密码中有多个特殊符号
            symbolScore = SCORE_25;
        }
        return symbolScore;
    }

}
