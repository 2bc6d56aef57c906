/*
 * Runs a phone-number flow of three steps as fragments in one container: enter phone, verify code,
 * then set password. A steps indicator and the toolbar title track progress. The intent "type"
 * extra picks the step labels and titles, and currentIndex records the visible step.
 * skipFragmentByIndex advances it and receives the value to hand to the next fragment. onBack
 * rewinds it. Forward moves hide the earlier fragment and add the next one, tagged with its class
 * simple name. Back moves remove the later fragment by that tag and show the earlier one.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle

import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseActivity
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity :BaseActivity(){

    // Read once from the launching intent and defaults to 0 when absent; unmatched values fall
    // back to the type 0 labels and title.
    val type:Int by lazy {
        intent.getIntExtra("type",0)
    }

    // Step currently shown: 0 is phone input, 1 is code, 2 is password; onBack branches on it.
    private var currentIndex =0
    override fun getLayoutResId() =R.layout.activity_register

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener {
            onBack()
        }
        // Type 3 has no case here, so it gets the register step labels while getTitleByType gives
        // it its own toolbar title.
        stepsView.setLabels(resources.getStringArray( when(type){
            0 ->R.array.register_titles
            1 ->R.array.reset_titles
            2->R.array.change_tel_titles
            else ->R.array.register_titles
        })).setCompletedPosition(0).drawView()
        toolbar.setText(getTitleByType())
        // Added with an empty tag, so later steps reach it through the lazy property rather than
        // findFragmentByTag.
        supportFragmentManager.beginTransaction().add(R.id.layout_container,inputTelFragment,"").show(inputTelFragment).commit()
    }

    private fun getTitleByType():String{
        return when(type){
            0->"注册"
            1->"忘记密码"
            2->"更换手机号"
            3->"设置手机号"
            else -> "注册"
        }
    }

    private fun getPwdTitleByType():String{
        return when(type){
            0->"设置密码"
            1->"重置密码"
            2->"设置密码"
            else -> "注册"
        }
    }

    private val inputTelFragment by lazy {
        InputTelFragment.newInstance()
    }

    // Moves to step index and passes extra to the new fragment's factory; any index other than 1
    // or 2 only updates currentIndex.
    fun skipFragmentByIndex(index:Int,extra:String){
        currentIndex = index
        when(index){

            1->{
                stepsView.setCompletedPosition(1).drawView()
                // For type 2 the toolbar keeps the title set in onCreate.
                if (type!=2){
                    toolbar.setText("获取验证码")
                }
                val verifyCodeFragment = VerifyCodeFragment.newInstance(extra)
                supportFragmentManager.beginTransaction().hide(inputTelFragment).add(R.id.layout_container,verifyCodeFragment,
                        VerifyCodeFragment::class.java.simpleName).show(verifyCodeFragment).commit()

            }

            2->{
                stepsView.setCompletedPosition(2).drawView()
               if (type!=2){ toolbar.setText(getPwdTitleByType())}
                val transaction = supportFragmentManager.beginTransaction()
                val verifyCodeFragment = supportFragmentManager.findFragmentByTag(VerifyCodeFragment::class.java.simpleName)
                if (verifyCodeFragment!=null){
                    transaction.hide(verifyCodeFragment)
                }
                // Type 3 also forwards openId and name from the launching intent, and the early
                // return skips the one-argument path below.
                if (type==3){
                    val openId = intent.getStringExtra("openId")
                    val name = intent.getStringExtra("name")
                    val setPwdFragment = SetPwdFragment.newInstance(extra,openId,name)
                    transaction.add(R.id.layout_container,setPwdFragment,
                            SetPwdFragment::class.java.simpleName).show(setPwdFragment).commit()
                    return
                }
                val setPwdFragment = SetPwdFragment.newInstance(extra)
                transaction.add(R.id.layout_container,setPwdFragment,
                        SetPwdFragment::class.java.simpleName).show(setPwdFragment).commit()
            }
        }


    }



    // Steps back one stage, or finishes the activity from the first stage.
    private fun onBack(){
        when(currentIndex){
            0 ->finish()
            1 ->{
                currentIndex=0
                toolbar.setText(getTitleByType())
                stepsView.setCompletedPosition(currentIndex).drawView()
                val transaction = supportFragmentManager.beginTransaction()
                val verifyCodeFragment = supportFragmentManager.findFragmentByTag(VerifyCodeFragment::class.java.simpleName)
                if (verifyCodeFragment!=null){
                    // Removed rather than hidden, so moving forward again builds a fresh code
                    // fragment from the new extra.
                    transaction.remove (verifyCodeFragment )
                }
                transaction.show(inputTelFragment).commit()
            }
            2 ->{
                currentIndex=1
                toolbar.setText("获取验证码")
                stepsView.setCompletedPosition(currentIndex).drawView()
                val transaction = supportFragmentManager.beginTransaction()
                val setPwdFragment = supportFragmentManager.findFragmentByTag(SetPwdFragment::class.java.simpleName)
                if (setPwdFragment!=null){
                    transaction.remove(setPwdFragment )
                }
                val verifyCodeFragment = supportFragmentManager.findFragmentByTag(VerifyCodeFragment::class.java.simpleName)
                // The commit sits inside this check, so if no code fragment is found, the
                // transaction is not committed, including the removal above.
                if (verifyCodeFragment!=null){
                    transaction.show(verifyCodeFragment ).commit()
                }
            }
        }

    }

    // System back uses the same stage-by-stage rewind instead of closing the screen directly.
    override fun onBackPressed() {
        onBack()
    }
}
