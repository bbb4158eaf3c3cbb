/*
 * Records a menu choice for the study question screen, then resets later menus and enables or
 * disables the lecture menu. updateQAMenuIndexValue stores the index and value at a position and
 * clears index to -1 and value to "" in each later item with an equal tag. It then reads the
 * question type selected at a fixed slot in the inherited items list and decides the lecture menu
 * state from that type's code in mQAType, following the global ModooGong flags. Both fixed slots
 * come from Tags.STUDY_QA_MENU_INDEX, so items must reach those positions.
 */
package kr.co.rennevia.modoogong.android.stdapp.adapter;

import kr.co.rennevia.modoogong.android.stdapp.application.ModooGong;
import kr.co.rennevia.modoogong.android.stdapp.config.Tags;
import kr.co.rennevia.modoogong.android.stdapp.data.QAMenuData;

/**
 * Study 질문하기 메뉴들의 어댑터 CLASS
 */

public class StudyQAMenuAdapter extends QAMenuAdapter {

    @Override
    public void updateQAMenuIndexValue(int position, int index, String value) {
        // 업데이트 하려는 QAMenuData
        QAMenuData data = items.get(position);
        data.setIndex(index);
        data.setValue(value);

        // 선택한 메뉴 이후의 같은 태그 메뉴 정보는 초기화
        for (int i = position + 1; i < items.size(); i++) {
            QAMenuData temp = items.get(i);
            if (data.getTag() == temp.getTag()) {
                temp.setIndex(-1);
                temp.setValue("");
            }
        }

        // 강의 메뉴 활성화 설정
        boolean isLowerMenuEnable = false;
        // The subject flag is checked first, so when both flags are set the study-or-feedback rule
        // applies and the type-only rule below is skipped.
        if (ModooGong.isShowQAMenuSubject) {
            // 학습 또는 피드백 질문일 경우에만 강의 메뉴를 활성화한다.
            if (mQAType != null && mQAType.size() != 0) {
                int typeIndex = items.get(Tags.STUDY_QA_MENU_INDEX.QA_MENU_TYPE).getIndex();
                QAMenuData menu = items.get(Tags.STUDY_QA_MENU_INDEX.QA_MENU_LECTURE);
                // An index of -1 is the same value the reset loop above writes, so clearing the
                // type also enables the lecture menu again.
                if (typeIndex == -1) { // 질문유형이 선택되지 않았을 때에는 활성화
                    menu.setEnable(true);
                } else if (typeIndex > -1 && typeIndex < mQAType.size()) { // 질문유형이 인덱스 범위에 있다면
                    String typeCd = mQAType.get(typeIndex).getCD();
                    if (typeCd.equals(Tags.QA_TYPE_CD.QA_TYPE_STUDY) || typeCd.equals(Tags.QA_TYPE_CD.QA_TYPE_FEEDBACK)) {
                        isLowerMenuEnable = true;
                    } else {
                        isLowerMenuEnable = false;
                    }
                    menu.setEnable(isLowerMenuEnable);
                }
            }
        } else if (ModooGong.isShowQAMenuType) {
            if (mQAType != null && mQAType.size() != 0) {
                int typeIndex = items.get(Tags.STUDY_QA_MENU_INDEX.QA_MENU_TYPE).getIndex();
                QAMenuData menu = items.get(Tags.STUDY_QA_MENU_INDEX.QA_MENU_LECTURE);
                if (typeIndex == -1) { // 질문유형이 선택되지 않았을 때에는 활성화
                    menu.setEnable(true);
                } else if (typeIndex > -1 && typeIndex < mQAType.size()) { // 질문유형이 인덱스 범위에 있다면
                    String typeCd = mQAType.get(typeIndex).getCD();
                    // In this branch only the study type enables the lecture menu, and the
                    // feedback type disables it.
                    if (typeCd.equals(Tags.QA_TYPE_CD.QA_TYPE_STUDY)) {
                        isLowerMenuEnable = true;
                    } else {
                        isLowerMenuEnable = false;
                    }
                    menu.setEnable(isLowerMenuEnable);
                }
            }
        }
        // One full refresh covers the value, the resets and the enable change together.
        notifyDataSetChanged();
    }
}
