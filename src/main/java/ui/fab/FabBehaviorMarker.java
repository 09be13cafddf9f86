package ui.fab;

/**
 * 标记接口。
 */
public interface FabBehaviorMarker {
}
