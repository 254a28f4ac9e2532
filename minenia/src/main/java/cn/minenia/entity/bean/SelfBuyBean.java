/*
 * Response body of the self-purchase API: a code and a list of money entries.
 */
package cn.minenia.entity.bean;

import lombok.Data;

import java.util.List;

/**
 * 自助购买平台API的返回数据
 */
@Data
public class SelfBuyBean {
  private String code;
  private List<DataDTO> data;

  @Data
  public static class DataDTO {
    private String money;
  }
}
