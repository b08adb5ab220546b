/*
 * Processes the step-three result map, acting only when its StatusCode is "0": the map is either
 * passed to a callback object or copied into a value object whose database record is then updated
 * by activation code. A null result, a missing StatusCode or any other status leaves everything
 * unchanged. The callback and the database reference are cleared after use, so each is acted on at
 * most once per instance.
 */
package com.dorlatec.mirilib.callback;

import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriVO;

import java.util.Map;

/**
 * To capture the values of various parameters after calling the step three.
 * The result of activation will be stored in activity object if it is MiriVO.
 *
 */
public class StepThreeCallBack extends MiriCallBack {

    private int width;
    private int height;
    private Object obj;//      App user object [MiriVO / IMiriCallBack]
    private MiriDB db;//       DataBase for update the changes of value for corresponding activation code

    public StepThreeCallBack(MiriDB db, Object obj) {
        this.obj = obj;
        this.db = db;
    }


    @Override
    public void onExecutionCompleted(Object result, Exception error) {
        // Unchecked cast; a non-map result would throw ClassCastException, while null passes
        // through.
        Map<String, String> resultMap = (Map<String, String>)result;
        String stepThreeStatusCode = null;

        if (result != null && resultMap.containsKey("StatusCode")) {
            stepThreeStatusCode = resultMap.get("StatusCode");
        }

        if(stepThreeStatusCode != null && stepThreeStatusCode.equals("0")) {
            if (obj != null && obj instanceof IMiriCallBack) {
                ((IMiriCallBack) obj).sendBackResult(result);
                obj = null;
            } else if (obj != null && obj instanceof MiriVO) {
                MiriVO vo = (MiriVO) obj;
                try {
                    // Concatenates three flags; a missing key contributes the text "null", e.g.
                    // "truenullfalse".
                    vo.setEncoderUrl(resultMap.get("IsDisplayUserName")+resultMap.get("IsDisplayCompanyName")+resultMap.get("IsDisplayUserPhoto"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                vo.setXmlTemplate(resultMap.get("XmlTemplate"));
                String iconOne = resultMap.get("IconOne");
                String iconTwo = resultMap.get("IconTwo");
                String backgroundImage = resultMap.get("BackgroundImage");
                // A background string is stored only if its trimmed length exceeds 100 characters;
                // otherwise the existing image is kept.
                if(backgroundImage!=null && !(backgroundImage.equals("")) && backgroundImage.trim().length() > 100){
                    vo.setImage1(backgroundImage);
                }
                // Icons are set only when non-blank.
                if(iconOne!=null && !(iconOne.trim().equals("")) && iconOne.trim().length() > 0){
                    vo.setIcon1(iconOne);
                }
                if(iconTwo!=null && !(iconTwo.trim().equals("")) && iconTwo.trim().length() > 0){
                    vo.setIcon2(iconTwo);
                }
                if (db != null) {
                    // The record is matched by the value object's activation code.
                    db.updateRecordByActivationCode(vo.getActivationCode(), vo);
                    db = null;
                }
            }
        }
    }
}
