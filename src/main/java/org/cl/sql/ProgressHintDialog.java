/*
 * Wraps a HintDialog with a message, a progress bar and two counters, and tracks progress over a
 * known number of tasks. SetTaskNumber and SetMaxProgress set the totals before AddProgress is
 * called once per finished task. AddProgress updates the finished/total text on every call but
 * refreshes the bar and percent only once per unit tasks.
 */
package org.cl.sql;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

//进度提示对话框
public class ProgressHintDialog {

    protected Context context;
    protected HintDialog dialog;
    protected View layout;
    protected TextView message;
    protected ProgressBar progressBar;
    protected TextView progressNumber;
    protected TextView progressBarNumber;

    protected int currentFinished;
    protected int taskNumber;
    protected int maxProgress;
    /**
     * Tasks per bar refresh, taskNumber / maxProgress in integer division.
     */
    protected int unit;
    /**
     * Tasks counted since the last bar refresh.
     */
    protected int part;

    //构造进度提示对话框对象
    //参数：
    //context--上下文对象
    //title--对话框标题ID号
    //titleColor--对话文本颜色ID号
    public ProgressHintDialog(Context context, @StringRes int title, @ColorRes int titleColor){
        this.context=context;
        this.taskNumber=0;
        this.part=0;
        this.currentFinished=0;
        this.maxProgress=100;
        // With no tasks yet, unit starts at 0.
        this.unit=taskNumber/maxProgress;

        dialog = new HintDialog(this.context, title, titleColor, R.layout.progress_dialog_layout);

        layout=dialog.GetView();
        message=layout.findViewById(R.id.progress_message);

        progressBar=layout.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressNumber=layout.findViewById(R.id.progress_value);
        progressBarNumber=layout.findViewById(R.id.progress_bar_value);

        Init();
    }

    private void Init(){
        SetMaxProgress(maxProgress);
    }

    //是否可以用返回键取消显示
    //参数：
    //cancelable--是否可以用返回键取消
    public void SetCancelable(boolean cancelable){ dialog.SetCancelable(cancelable); }

    //显示对话框
    //参数：
    //canceledOnTouchOutside--点击对话框外部是否取消
    //返回：无
    public void Show(boolean canceledOnTouchOutside){ dialog.Show(canceledOnTouchOutside);}

    //显示对话框
    //参数：无
    //返回：无
    public void Show(){ dialog.Show(true);}

    //关闭显示对话框
    //参数：无
    //返回：无
    public void Close(){ dialog.Close();}

    //设置对话框的提示消息
    //参数：
    //id--提示消息在String文件中的ID号
    public void SetMessage(@StringRes int id){
        message.setText(context.getString(id));
    }

    //获取进度数字
    public int GetFinishedCounts(){
        return currentFinished;
    }

    //设置进度最大值
    public void SetMaxProgress(int max){
        maxProgress=max;
        progressBar.setMax(maxProgress);
        // Recomputes unit, because unit depends on maxProgress.
        SetTaskNumber(taskNumber);
    }

    //设置完成任务总数并自动计算进度单位
    public void SetTaskNumber(int numbers){
        taskNumber=numbers;
        // Integer division: 250 tasks over 100 gives unit 2, while fewer tasks than maxProgress
        // gives 0, so the bar then refreshes on every call.
        unit=taskNumber/maxProgress;
    }

    //进度条窗口增加进度
    //参数：
    //isCloseWhileFinished--完成后是否关闭
    //返回:是否已完成
    public boolean AddProgress(boolean isCloseWhileFinished){
        // Without a task count or a maximum, nothing is counted and false is returned, which also
        // keeps the division below from dividing by zero.
        if (taskNumber==0 || maxProgress==0){
            return false;
        }

        progressNumber.setText(String.valueOf(++currentFinished)+"/"+String.valueOf(taskNumber));
        if (++part>= unit){
            part=0;
            // The long cast keeps currentFinished × maxProgress from overflowing int; with max
            // 100, 3 of 250 tasks gives 300 / 250 = 1 percent.
            progressBar.setProgress((int)((long)currentFinished*maxProgress/taskNumber));
            progressBarNumber.setText(String.valueOf(progressBar.getProgress())+"%");
        }

        // Completion needs exact equality, and currentFinished is reset only in the constructor,
        // so calls past taskNumber keep counting and return false.
        if (currentFinished==taskNumber){
            if (isCloseWhileFinished){
                Close();
            }
            return true;
        }

        return false;
    }

    //设置取消按钮单击事件
    //参数：
    //onCancelClick--取消按钮的单击事件
    public void SetOnCancelClick(DialogInterface.OnCancelListener onCancelClick){ dialog.SetOnCancelClick(onCancelClick); }

    //设置确定按钮
    //参数：
    //positiveText--确定按钮的文本
    //onOkClick--要改变的事件
    public void SetPositiveButton(@StringRes int positiveText, DialogInterface.OnClickListener onOkClick){ dialog.SetPositiveButton(positiveText, onOkClick);}

    //设置取消按钮
    //参数：
    //negativeText--取消按钮的文本
    //onOkClick--要改变的事件
    public void SetNegativeButton(@StringRes int negativeText, DialogInterface.OnClickListener onOkClick){ dialog.SetNegativeButton(negativeText, onOkClick);}
}
