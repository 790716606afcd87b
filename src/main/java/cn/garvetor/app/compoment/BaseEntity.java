package cn.garvetor.app.compoment;

import java.io.Serializable;

/**
 * 协议结构的抽象
 */
public class BaseEntity implements Serializable {
}
