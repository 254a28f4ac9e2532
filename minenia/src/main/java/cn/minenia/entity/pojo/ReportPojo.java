/*
 * Holds one player report: the reported player's uuid and name, the report type and the reporter.
 * It renders the report either as a form button or as labelled text.
 */
package cn.minenia.entity.pojo;

import cn.hutool.core.collection.CollUtil;
import cn.nukkit.form.element.ElementButton;
import lombok.Data;

import java.util.ArrayList;

@Data
public class ReportPojo {
    public final String playerUuid;
    public final String playerName;
    public final String reportType;
    public final String reporter;

    public ReportPojo(String playerUuid, String playerName, String reportType, String reporter) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.reportType = reportType;
        this.reporter = reporter;
    }

    public ElementButton getButton(){
        // The player name and report type go on the first line of the button and the reporter on
        // the second.
        return new ElementButton(playerName +" ["+ reportType +"]\n举报者: "+ reporter);
    }

    @Override
    public String toString() {
        ArrayList<String> strings = CollUtil.newArrayList(
                "玩家: "+playerName,
                "uuid: "+playerUuid,
                "类型: "+reportType,
                "举报者: "+reporter
        );
        // Joins the four labelled lines with newlines and adds no newline at the end.
        return String.join("\n",strings);
    }
}
