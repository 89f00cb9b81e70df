package com.aliyun.iot.ilop.page.device.mesh.data;

import java.util.List;

/**
 * A mesh scene as the scene pages hold it: its id, number, name and home, whether it was used and changed
 * since it was last sent (description USED; the change flags CONFIG when sent as it is), the state the scene list
 * shows, and the rows of its tasks.
 */
public class MeshScenesData {
    private String sceneid;
    private int sceneNumber;
    private String sceneName;
    private String homeId;
    private String description;
    private String sightTaskPropChange;
    private String sightTaskObjListChange;
    private String status;
    private List<MeshScenesTaskData> meshScenesTaskData;

    public String getSceneid() {
        return sceneid;
    }

    public void setSceneid(String sceneid) {
        this.sceneid = sceneid;
    }

    public int getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(int sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSightTaskPropChange() {
        return sightTaskPropChange;
    }

    public void setSightTaskPropChange(String sightTaskPropChange) {
        this.sightTaskPropChange = sightTaskPropChange;
    }

    public String getSightTaskObjListChange() {
        return sightTaskObjListChange;
    }

    public void setSightTaskObjListChange(String sightTaskObjListChange) {
        this.sightTaskObjListChange = sightTaskObjListChange;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MeshScenesTaskData> getMeshScenesTaskData() {
        return meshScenesTaskData;
    }

    public void setMeshScenesTaskData(List<MeshScenesTaskData> meshScenesTaskData) {
        this.meshScenesTaskData = meshScenesTaskData;
    }
}
